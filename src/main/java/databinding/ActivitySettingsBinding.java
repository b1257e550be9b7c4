/*
 * Wraps the inflated settings layout: inflate builds R.layout.activity_settings and hands it to
 * bind, which finds 38 views by id before calling the private constructor. Most settings come as a
 * LinearLayout row with a SwitchCompat after it, while some rows have no switch and the theme row
 * pairs with a TextView. A returned binding therefore has every field non-null; a missing view
 * ends bind with a NullPointerException naming that id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the settings screen (activity_settings.xml).
 */
public final class ActivitySettingsBinding {
    /**
     * The tree's top view, reachable only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The three player views come first and carry no switch.
     */
    @NonNull
    public final ImageView playerIcon;

    @NonNull
    public final TextView playerTitle;

    @NonNull
    public final TextView playerName;

    /**
     * From here each switchable setting is a row followed by its own switch, and both are exposed,
     * one field each.
     */
    @NonNull
    public final LinearLayout customKeyboardRow;

    @NonNull
    public final SwitchCompat customKeyboardSwitch;

    @NonNull
    public final LinearLayout keyboardVibroRow;

    @NonNull
    public final SwitchCompat keyboardVibroSwitch;

    @NonNull
    public final LinearLayout largeFontRow;

    @NonNull
    public final SwitchCompat largeFontSwitch;

    @NonNull
    public final LinearLayout optionZoomRow;

    @NonNull
    public final SwitchCompat optionZoomSwitch;

    @NonNull
    public final LinearLayout sidePanelsRow;

    @NonNull
    public final SwitchCompat sidePanelsSwitch;

    @NonNull
    public final LinearLayout roundedCornersRow;

    @NonNull
    public final SwitchCompat roundedCornersSwitch;

    /**
     * cmrlnsRow and cmrlnsSwitch follow the same row-and-switch pattern as their neighbours.
     */
    @NonNull
    public final LinearLayout cmrlnsRow;

    @NonNull
    public final SwitchCompat cmrlnsSwitch;

    /**
     * crossSettingsRow has no switch field, unlike the rows on either side of it.
     */
    @NonNull
    public final LinearLayout crossSettingsRow;

    @NonNull
    public final LinearLayout fullscreenRow;

    @NonNull
    public final SwitchCompat fullscreenSwitch;

    @NonNull
    public final LinearLayout keepScreenOnRow;

    @NonNull
    public final SwitchCompat keepScreenOnSwitch;

    @NonNull
    public final LinearLayout soundRow;

    @NonNull
    public final SwitchCompat soundSwitch;

    /**
     * soundCRow and soundCSwitch are a pair separate from soundRow and soundSwitch, each bound
     * from its own id.
     */
    @NonNull
    public final LinearLayout soundCRow;

    @NonNull
    public final SwitchCompat soundCSwitch;

    @NonNull
    public final LinearLayout notificationsRow;

    @NonNull
    public final SwitchCompat notificationsSwitch;

    /**
     * themeRow pairs with the TextView themeName instead of a switch.
     */
    @NonNull
    public final LinearLayout themeRow;

    @NonNull
    public final TextView themeName;

    /**
     * colorRow stands alone, with no switch or text field.
     */
    @NonNull
    public final LinearLayout colorRow;

    @NonNull
    public final LinearLayout adsRow;

    @NonNull
    public final SwitchCompat adsSwitch;

    /**
     * The last five rows have no switch or text field; only the rows themselves are bound.
     */
    @NonNull
    public final LinearLayout resetConsentRow;

    @NonNull
    public final LinearLayout privacyPolicyRow;

    @NonNull
    public final LinearLayout termsRow;

    @NonNull
    public final LinearLayout resetRow;

    @NonNull
    public final LinearLayout moreSettingsRow;

    /**
     * Private, so only bind creates a binding, and only after all 38 views have been found.
     */
    private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView playerIcon,
            @NonNull TextView playerTitle, @NonNull TextView playerName,
            @NonNull LinearLayout customKeyboardRow, @NonNull SwitchCompat customKeyboardSwitch,
            @NonNull LinearLayout keyboardVibroRow, @NonNull SwitchCompat keyboardVibroSwitch,
            @NonNull LinearLayout largeFontRow, @NonNull SwitchCompat largeFontSwitch,
            @NonNull LinearLayout optionZoomRow, @NonNull SwitchCompat optionZoomSwitch,
            @NonNull LinearLayout sidePanelsRow, @NonNull SwitchCompat sidePanelsSwitch,
            @NonNull LinearLayout roundedCornersRow, @NonNull SwitchCompat roundedCornersSwitch,
            @NonNull LinearLayout cmrlnsRow, @NonNull SwitchCompat cmrlnsSwitch,
            @NonNull LinearLayout crossSettingsRow, @NonNull LinearLayout fullscreenRow,
            @NonNull SwitchCompat fullscreenSwitch, @NonNull LinearLayout keepScreenOnRow,
            @NonNull SwitchCompat keepScreenOnSwitch, @NonNull LinearLayout soundRow,
            @NonNull SwitchCompat soundSwitch, @NonNull LinearLayout soundCRow,
            @NonNull SwitchCompat soundCSwitch, @NonNull LinearLayout notificationsRow,
            @NonNull SwitchCompat notificationsSwitch, @NonNull LinearLayout themeRow,
            @NonNull TextView themeName, @NonNull LinearLayout colorRow,
            @NonNull LinearLayout adsRow, @NonNull SwitchCompat adsSwitch,
            @NonNull LinearLayout resetConsentRow, @NonNull LinearLayout privacyPolicyRow,
            @NonNull LinearLayout termsRow, @NonNull LinearLayout resetRow,
            @NonNull LinearLayout moreSettingsRow) {
        this.rootView = rootView;
        this.playerIcon = playerIcon;
        this.playerTitle = playerTitle;
        this.playerName = playerName;
        this.customKeyboardRow = customKeyboardRow;
        this.customKeyboardSwitch = customKeyboardSwitch;
        this.keyboardVibroRow = keyboardVibroRow;
        this.keyboardVibroSwitch = keyboardVibroSwitch;
        this.largeFontRow = largeFontRow;
        this.largeFontSwitch = largeFontSwitch;
        this.optionZoomRow = optionZoomRow;
        this.optionZoomSwitch = optionZoomSwitch;
        this.sidePanelsRow = sidePanelsRow;
        this.sidePanelsSwitch = sidePanelsSwitch;
        this.roundedCornersRow = roundedCornersRow;
        this.roundedCornersSwitch = roundedCornersSwitch;
        this.cmrlnsRow = cmrlnsRow;
        this.cmrlnsSwitch = cmrlnsSwitch;
        this.crossSettingsRow = crossSettingsRow;
        this.fullscreenRow = fullscreenRow;
        this.fullscreenSwitch = fullscreenSwitch;
        this.keepScreenOnRow = keepScreenOnRow;
        this.keepScreenOnSwitch = keepScreenOnSwitch;
        this.soundRow = soundRow;
        this.soundSwitch = soundSwitch;
        this.soundCRow = soundCRow;
        this.soundCSwitch = soundCSwitch;
        this.notificationsRow = notificationsRow;
        this.notificationsSwitch = notificationsSwitch;
        this.themeRow = themeRow;
        this.themeName = themeName;
        this.colorRow = colorRow;
        this.adsRow = adsRow;
        this.adsSwitch = adsSwitch;
        this.resetConsentRow = resetConsentRow;
        this.privacyPolicyRow = privacyPolicyRow;
        this.termsRow = termsRow;
        this.resetRow = resetRow;
        this.moreSettingsRow = moreSettingsRow;
    }

    @NonNull
    public LinearLayout getRoot() {
        // Returns the LinearLayout bind received, not a fresh lookup.
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root's XML layout_ attributes produce no layout params until it is
        // added to a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, so parent only supplies layout params and the
        // call returns the layout's root itself rather than parent.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a LinearLayout.
     */
    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress, so at the throw it names the view that
        // came back null.
        int id;
        // break missingId leaves this block and skips the constructor call, landing on the throw
        // below.
        missingId: {
            // Lookups run in field order: with both player_name and reset_row missing, bind stops
            // at player_name and never looks up reset_row.
            id = R.id.player_icon;
            ImageView playerIcon = ViewBindings.findChildViewById(rootView, id);
            if (playerIcon == null) {
                break missingId;
            }

            id = R.id.player_title;
            TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
            if (playerTitle == null) {
                break missingId;
            }

            id = R.id.player_name;
            TextView playerName = ViewBindings.findChildViewById(rootView, id);
            if (playerName == null) {
                break missingId;
            }

            // The row is checked before its switch, so a layout missing both reports
            // custom_keyboard_row.
            id = R.id.custom_keyboard_row;
            LinearLayout customKeyboardRow = ViewBindings.findChildViewById(rootView, id);
            if (customKeyboardRow == null) {
                break missingId;
            }

            // A switch is required even when its row is found; a row without its switch still
            // fails here.
            id = R.id.custom_keyboard_switch;
            SwitchCompat customKeyboardSwitch = ViewBindings.findChildViewById(rootView, id);
            if (customKeyboardSwitch == null) {
                break missingId;
            }

            id = R.id.keyboard_vibro_row;
            LinearLayout keyboardVibroRow = ViewBindings.findChildViewById(rootView, id);
            if (keyboardVibroRow == null) {
                break missingId;
            }

            id = R.id.keyboard_vibro_switch;
            SwitchCompat keyboardVibroSwitch = ViewBindings.findChildViewById(rootView, id);
            if (keyboardVibroSwitch == null) {
                break missingId;
            }

            id = R.id.large_font_row;
            LinearLayout largeFontRow = ViewBindings.findChildViewById(rootView, id);
            if (largeFontRow == null) {
                break missingId;
            }

            id = R.id.large_font_switch;
            SwitchCompat largeFontSwitch = ViewBindings.findChildViewById(rootView, id);
            if (largeFontSwitch == null) {
                break missingId;
            }

            // option_zoom_row and option_zoom_switch keep the same row-then-switch order as the
            // pairs before them.
            id = R.id.option_zoom_row;
            LinearLayout optionZoomRow = ViewBindings.findChildViewById(rootView, id);
            if (optionZoomRow == null) {
                break missingId;
            }

            id = R.id.option_zoom_switch;
            SwitchCompat optionZoomSwitch = ViewBindings.findChildViewById(rootView, id);
            if (optionZoomSwitch == null) {
                break missingId;
            }

            id = R.id.side_panels_row;
            LinearLayout sidePanelsRow = ViewBindings.findChildViewById(rootView, id);
            if (sidePanelsRow == null) {
                break missingId;
            }

            id = R.id.side_panels_switch;
            SwitchCompat sidePanelsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (sidePanelsSwitch == null) {
                break missingId;
            }

            id = R.id.rounded_corners_row;
            LinearLayout roundedCornersRow = ViewBindings.findChildViewById(rootView, id);
            if (roundedCornersRow == null) {
                break missingId;
            }

            id = R.id.rounded_corners_switch;
            SwitchCompat roundedCornersSwitch = ViewBindings.findChildViewById(rootView, id);
            if (roundedCornersSwitch == null) {
                break missingId;
            }

            // cmrlns_row and cmrlns_switch are required like every other pair; neither has a
            // fallback.
            id = R.id.cmrlns_row;
            LinearLayout cmrlnsRow = ViewBindings.findChildViewById(rootView, id);
            if (cmrlnsRow == null) {
                break missingId;
            }

            id = R.id.cmrlns_switch;
            SwitchCompat cmrlnsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (cmrlnsSwitch == null) {
                break missingId;
            }

            // cross_settings_row is looked up alone; no switch id follows it.
            id = R.id.cross_settings_row;
            LinearLayout crossSettingsRow = ViewBindings.findChildViewById(rootView, id);
            if (crossSettingsRow == null) {
                break missingId;
            }

            // From fullscreen_row to notifications_switch come five more row-then-switch pairs,
            // ten required ids in all.
            id = R.id.fullscreen_row;
            LinearLayout fullscreenRow = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenRow == null) {
                break missingId;
            }

            id = R.id.fullscreen_switch;
            SwitchCompat fullscreenSwitch = ViewBindings.findChildViewById(rootView, id);
            if (fullscreenSwitch == null) {
                break missingId;
            }

            id = R.id.keep_screen_on_row;
            LinearLayout keepScreenOnRow = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnRow == null) {
                break missingId;
            }

            id = R.id.keep_screen_on_switch;
            SwitchCompat keepScreenOnSwitch = ViewBindings.findChildViewById(rootView, id);
            if (keepScreenOnSwitch == null) {
                break missingId;
            }

            id = R.id.sound_row;
            LinearLayout soundRow = ViewBindings.findChildViewById(rootView, id);
            if (soundRow == null) {
                break missingId;
            }

            id = R.id.sound_switch;
            SwitchCompat soundSwitch = ViewBindings.findChildViewById(rootView, id);
            if (soundSwitch == null) {
                break missingId;
            }

            // sound_c_row is a different id from sound_row, so both pairs must be present.
            id = R.id.sound_c_row;
            LinearLayout soundCRow = ViewBindings.findChildViewById(rootView, id);
            if (soundCRow == null) {
                break missingId;
            }

            id = R.id.sound_c_switch;
            SwitchCompat soundCSwitch = ViewBindings.findChildViewById(rootView, id);
            if (soundCSwitch == null) {
                break missingId;
            }

            id = R.id.notifications_row;
            LinearLayout notificationsRow = ViewBindings.findChildViewById(rootView, id);
            if (notificationsRow == null) {
                break missingId;
            }

            id = R.id.notifications_switch;
            SwitchCompat notificationsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (notificationsSwitch == null) {
                break missingId;
            }

            // theme_row is followed by the TextView theme_name rather than a switch.
            id = R.id.theme_row;
            LinearLayout themeRow = ViewBindings.findChildViewById(rootView, id);
            if (themeRow == null) {
                break missingId;
            }

            id = R.id.theme_name;
            TextView themeName = ViewBindings.findChildViewById(rootView, id);
            if (themeName == null) {
                break missingId;
            }

            // color_row has no companion view.
            id = R.id.color_row;
            LinearLayout colorRow = ViewBindings.findChildViewById(rootView, id);
            if (colorRow == null) {
                break missingId;
            }

            // ads_row and ads_switch are the last row-and-switch pair in the order.
            id = R.id.ads_row;
            LinearLayout adsRow = ViewBindings.findChildViewById(rootView, id);
            if (adsRow == null) {
                break missingId;
            }

            id = R.id.ads_switch;
            SwitchCompat adsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (adsSwitch == null) {
                break missingId;
            }

            // From reset_consent_row on, only rows are looked up, five in all, ending with
            // more_settings_row.
            id = R.id.reset_consent_row;
            LinearLayout resetConsentRow = ViewBindings.findChildViewById(rootView, id);
            if (resetConsentRow == null) {
                break missingId;
            }

            id = R.id.privacy_policy_row;
            LinearLayout privacyPolicyRow = ViewBindings.findChildViewById(rootView, id);
            if (privacyPolicyRow == null) {
                break missingId;
            }

            id = R.id.terms_row;
            LinearLayout termsRow = ViewBindings.findChildViewById(rootView, id);
            if (termsRow == null) {
                break missingId;
            }

            id = R.id.reset_row;
            LinearLayout resetRow = ViewBindings.findChildViewById(rootView, id);
            if (resetRow == null) {
                break missingId;
            }

            // more_settings_row is the last lookup; reaching the return below means all 38 ids
            // were found.
            id = R.id.more_settings_row;
            LinearLayout moreSettingsRow = ViewBindings.findChildViewById(rootView, id);
            if (moreSettingsRow == null) {
                break missingId;
            }

            // A root of any other type than LinearLayout throws ClassCastException at this cast,
            // only after every lookup has succeeded.
            return new ActivitySettingsBinding((LinearLayout) rootView, playerIcon, playerTitle,
                    playerName, customKeyboardRow, customKeyboardSwitch, keyboardVibroRow,
                    keyboardVibroSwitch, largeFontRow, largeFontSwitch, optionZoomRow,
                    optionZoomSwitch, sidePanelsRow, sidePanelsSwitch, roundedCornersRow,
                    roundedCornersSwitch, cmrlnsRow, cmrlnsSwitch, crossSettingsRow, fullscreenRow,
                    fullscreenSwitch, keepScreenOnRow, keepScreenOnSwitch, soundRow, soundSwitch,
                    soundCRow, soundCSwitch, notificationsRow, notificationsSwitch, themeRow,
                    themeName, colorRow, adsRow, adsSwitch, resetConsentRow, privacyPolicyRow,
                    termsRow, resetRow, moreSettingsRow);
        }
        // getResourceName returns the package:type/entry name of the id, e.g. ending in
        // id/theme_name when theme_name is missing.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws rather than returning null, so a caller of bind or inflate gets either a
        // complete binding or an exception, never a partly filled one.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
