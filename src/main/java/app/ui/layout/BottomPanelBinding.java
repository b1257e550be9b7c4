/*
 * Wraps the bottom bar layout in typed references to its undo icon, footer text and redo icon.
 * Callers either inflate the layout, optionally adding it to a parent, or pass an already inflated
 * root to bind. Either way, bind checks each id and throws if one is absent.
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
 * Holds the views of the game screen's bottom bar (bottom_panel.xml, included in game_screen).
 */
public final class BottomPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView undoIcon;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final ImageView redoIcon;

    /**
     * Private; bind is the only caller and passes views it has already null-checked.
     */
    private BottomPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView undoIcon,
            @NonNull TextView footerText, @NonNull ImageView redoIcon) {
        this.rootView = rootView;
        this.undoIcon = undoIcon;
        this.footerText = footerText;
        this.redoIcon = redoIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is left to addView below, so the returned view is this layout's root, which
        // bind casts to LinearLayout.
        View root = inflater.inflate(R.layout.bottom_panel, parent, false);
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
    public static BottomPanelBinding bind(@NonNull View rootView) {
        int id;
        // No cast happens before the lookups here, so a root of the wrong class passes every check
        // and fails with ClassCastException only at the return.
        missingId: {
            id = R.id.undo_icon;
            ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
            if (undoIcon == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.redo_icon;
            ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
            if (redoIcon == null) {
                break missingId;
            }

            return new BottomPanelBinding((LinearLayout) rootView, undoIcon, footerText, redoIcon);
        }
        // id still holds the failed lookup; a missing redo icon, for instance, gives a message
        // ending in id/redo_icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
