/*
 * Binds the tools panel layout to typed fields. inflate builds the view tree from
 * R.layout.drawer_panel and hands its root to bind, which finds the cancel, redo and check buttons
 * and builds the holder. Callers that already hold an inflated tree call bind directly. The views
 * are fixed at construction, so a binding always matches the one tree it was built from.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the play screen's tools panel (drawer_panel.xml, included in main_screen).
 */
public final class DrawerPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button cancelBtn;

    @NonNull
    public final Button redoBtn;

    @NonNull
    public final ImageButton checkBtn;

    private DrawerPanelBinding(@NonNull LinearLayout rootView, @NonNull Button cancelBtn,
            @NonNull Button redoBtn, @NonNull ImageButton checkBtn) {
        this.rootView = rootView;
        this.cancelBtn = cancelBtn;
        this.redoBtn = redoBtn;
        this.checkBtn = checkBtn;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DrawerPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent the root's own layout attributes are not turned into layout params, and
        // the caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DrawerPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params for the
        // parent's type while still returning the panel's own root. parent must be non-null
        // whenever attachToParent is true, since addView is called on it.
        View root = inflater.inflate(R.layout.drawer_panel, parent, false);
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
    public static DrawerPanelBinding bind(@NonNull View rootView) {
        // id always holds the last id looked up, so after a break it names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.cancel_btn;
            Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelBtn == null) {
                break missingId;
            }

            id = R.id.redo_btn;
            Button redoBtn = ViewBindings.findChildViewById(rootView, id);
            if (redoBtn == null) {
                break missingId;
            }

            id = R.id.check_btn;
            ImageButton checkBtn = ViewBindings.findChildViewById(rootView, id);
            if (checkBtn == null) {
                break missingId;
            }

            return new DrawerPanelBinding((LinearLayout) rootView, cancelBtn, redoBtn, checkBtn);
        }
        // getResourceName gives the full package:type/entry name of that id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
