/*
 * Binds the play screen's header layout to typed fields for its menu, help, settings and close
 * images and its time text. inflate builds the tree from R.layout.header_panel and passes the root
 * to bind. bind looks each view up in turn and either returns a complete holder or throws, so a
 * caller never sees a binding with a missing view. Nothing is cached between calls: every inflate
 * or bind makes a new holder around whatever tree it is given.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the play screen's header (header_panel.xml, included in main_screen).
 */
public final class HeaderPanelBinding {
    /**
     * The layout's root, the view a caller adds to or removes from a parent; the five view fields
     * all sit below it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView menuIcon;

    @NonNull
    public final ImageView helpButton;

    @NonNull
    public final TextView time;

    @NonNull
    public final ImageView settingsIcon;

    @NonNull
    public final ImageView closeIcon;

    private HeaderPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView menuIcon,
            @NonNull ImageView helpButton, @NonNull TextView time, @NonNull ImageView settingsIcon,
            @NonNull ImageView closeIcon) {
        this.rootView = rootView;
        this.menuIcon = menuIcon;
        this.helpButton = helpButton;
        this.time = time;
        this.settingsIcon = settingsIcon;
        this.closeIcon = closeIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HeaderPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Returns a detached tree, so the caller must attach getRoot() to a parent itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HeaderPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the returned view is the header root and not
        // parent. The addView below then attaches it, which needs a non-null parent.
        View root = inflater.inflate(R.layout.header_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a LinearLayout.
     */
    @NonNull
    public static HeaderPanelBinding bind(@NonNull View rootView) {
        int id;
        // Leaving this block by break skips the constructor and reaches the throw with id still
        // set to the failed lookup. For example, a missing time view leaves id at R.id.time, and
        // settings_icon and close_icon are never looked up.
        missingId: {
            id = R.id.menu_icon;
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
            if (menuIcon == null) {
                break missingId;
            }

            id = R.id.help_button;
            ImageView helpButton = ViewBindings.findChildViewById(rootView, id);
            if (helpButton == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.settings_icon;
            ImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
            if (settingsIcon == null) {
                break missingId;
            }

            id = R.id.close_icon;
            ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a LinearLayout, even after
            // every child was found.
            return new HeaderPanelBinding((LinearLayout) rootView, menuIcon, helpButton, time,
                    settingsIcon, closeIcon);
        }
        // The lookup turns the numeric id into its resource name, so the message reads as the
        // layout's id rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
