/*
 * Binds the game screen's top bar layout to typed fields for the back, share and help images and
 * the title text. inflate builds the tree from R.layout.top_panel, and bind then finds the four
 * views in a fixed order. The first absent view stops the search and turns into an exception that
 * names it, so a returned binding always carries all four views.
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
 * Holds the views of the game screen's top bar (top_panel.xml, included in game_screen).
 */
public final class TopPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView shareIcon;

    @NonNull
    public final ImageView helpIcon;

    /**
     * Private, so bind is the only way to get an instance.
     */
    private TopPanelBinding(@NonNull LinearLayout rootView, @NonNull ImageView backIcon,
            @NonNull TextView titleText, @NonNull ImageView shareIcon,
            @NonNull ImageView helpIcon) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.titleText = titleText;
        this.shareIcon = shareIcon;
        this.helpIcon = helpIcon;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TopPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // The tree comes back unattached, and the caller places getRoot() in its own hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TopPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching keeps the returned view the bar's root while
        // still giving it params for parent. The manual addView needs parent to be non-null.
        View root = inflater.inflate(R.layout.top_panel, parent, false);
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
    public static TopPanelBinding bind(@NonNull View rootView) {
        int id;
        // With back_icon and title_text present but share_icon missing, the block breaks with id
        // at R.id.share_icon, and help_icon is never looked up.
        missingId: {
            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.share_icon;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            return new TopPanelBinding((LinearLayout) rootView, backIcon, titleText, shareIcon,
                    helpIcon);
        }
        // Reached only when a lookup returned null. With all four views present the method returns
        // inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
