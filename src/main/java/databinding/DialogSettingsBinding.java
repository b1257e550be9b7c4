/*
 * Wraps the inflated settings dialog and exposes its close icon, sound row, sound switch and nine
 * buttons as typed fields. inflate loads dialog_settings and passes the root to bind. bind
 * resolves every id in a fixed order and builds the binding only when all twelve views are
 * present; otherwise it throws, naming the first id that failed.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the in-game settings dialog (dialog_settings.xml).
 */
public final class DialogSettingsBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView btnClose;

    /**
     * This is a LinearLayout, not a Button, although its id is btn_sound; the toggle itself is the
     * separate switchSound view.
     */
    @NonNull
    public final LinearLayout btnSound;

    @NonNull
    public final SwitchCompat switchSound;

    @NonNull
    public final Button btnGridColor;

    @NonNull
    public final Button btnChangeBgOld;

    @NonNull
    public final Button btnColorsEditor;

    @NonNull
    public final Button btnHelp;

    @NonNull
    public final Button btnClearLevel;

    @NonNull
    public final Button btnInfo;

    @NonNull
    public final Button btnReset;

    @NonNull
    public final Button btnMoreSettings;

    @NonNull
    public final Button btnBack;

    private DialogSettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose,
            @NonNull LinearLayout btnSound, @NonNull SwitchCompat switchSound,
            @NonNull Button btnGridColor, @NonNull Button btnChangeBgOld,
            @NonNull Button btnColorsEditor, @NonNull Button btnHelp, @NonNull Button btnClearLevel,
            @NonNull Button btnInfo, @NonNull Button btnReset, @NonNull Button btnMoreSettings,
            @NonNull Button btnBack) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.btnSound = btnSound;
        this.switchSound = switchSound;
        this.btnGridColor = btnGridColor;
        this.btnChangeBgOld = btnChangeBgOld;
        this.btnColorsEditor = btnColorsEditor;
        this.btnHelp = btnHelp;
        this.btnClearLevel = btnClearLevel;
        this.btnInfo = btnInfo;
        this.btnReset = btnReset;
        this.btnMoreSettings = btnMoreSettings;
        this.btnBack = btnBack;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, because inflating with attach set to true would return the
        // parent instead of the dialog root that bind needs. The parent is passed only so the
        // root's layout parameters are built for it.
        View root = inflater.inflate(R.layout.dialog_settings, parent, false);
        if (attachToParent) {
            // When attachToParent is true the caller must pass a non-null parent; addView puts the
            // root after the parent's existing children.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a LinearLayout.
     */
    @NonNull
    public static DialogSettingsBinding bind(@NonNull View rootView) {
        // id always holds the id being checked, so when a break leaves the block it still names
        // the view that was not found.
        int id;
        // The labelled block lets every null check jump straight to the throw below, skipping the
        // return. The lookups stop at the first miss, so later ids are never checked.
        missingId: {
            id = R.id.btn_close;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_sound;
            LinearLayout btnSound = ViewBindings.findChildViewById(rootView, id);
            if (btnSound == null) {
                break missingId;
            }

            id = R.id.switch_sound;
            SwitchCompat switchSound = ViewBindings.findChildViewById(rootView, id);
            if (switchSound == null) {
                break missingId;
            }

            id = R.id.btn_grid_color;
            Button btnGridColor = ViewBindings.findChildViewById(rootView, id);
            if (btnGridColor == null) {
                break missingId;
            }

            id = R.id.btn_change_bg_old;
            Button btnChangeBgOld = ViewBindings.findChildViewById(rootView, id);
            if (btnChangeBgOld == null) {
                break missingId;
            }

            id = R.id.btn_colors_editor;
            Button btnColorsEditor = ViewBindings.findChildViewById(rootView, id);
            if (btnColorsEditor == null) {
                break missingId;
            }

            id = R.id.btn_help;
            Button btnHelp = ViewBindings.findChildViewById(rootView, id);
            if (btnHelp == null) {
                break missingId;
            }

            id = R.id.btn_clear_level;
            Button btnClearLevel = ViewBindings.findChildViewById(rootView, id);
            if (btnClearLevel == null) {
                break missingId;
            }

            id = R.id.btn_info;
            Button btnInfo = ViewBindings.findChildViewById(rootView, id);
            if (btnInfo == null) {
                break missingId;
            }

            id = R.id.btn_reset;
            Button btnReset = ViewBindings.findChildViewById(rootView, id);
            if (btnReset == null) {
                break missingId;
            }

            id = R.id.btn_more_settings;
            Button btnMoreSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnMoreSettings == null) {
                break missingId;
            }

            id = R.id.btn_back;
            Button btnBack = ViewBindings.findChildViewById(rootView, id);
            if (btnBack == null) {
                break missingId;
            }

            // Reached only when all twelve lookups succeeded. The cast throws ClassCastException
            // if rootView is of some other type.
            return new DialogSettingsBinding((LinearLayout) rootView, btnClose, btnSound,
                    switchSound, btnGridColor, btnChangeBgOld, btnColorsEditor, btnHelp,
                    btnClearLevel, btnInfo, btnReset, btnMoreSettings, btnBack);
        }
        // Worked case: if btn_help and btn_back are both absent, the checks stop at btn_help. Only
        // that name, in package:id/btn_help form, appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
