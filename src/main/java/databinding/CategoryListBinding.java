/*
 * Wraps the inflated level-list layout and hands out its toolbar and header as typed fields. Both
 * inflate overloads load category_list and pass the result to bind, which finds each child by id
 * once, so callers never repeat a lookup. bind fails at once, naming the first id that is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the level list of one category (category_list.xml).
 */
public final class CategoryListBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final View header;

    private CategoryListBinding(@NonNull FrameLayout rootView, @NonNull Toolbar toolbar,
            @NonNull View header) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.header = header;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CategoryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CategoryListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching even when a parent is given, because inflating with attach
        // set to true would return the parent instead of the new root. The parent still supplies
        // the layout parameters, and addView below attaches the view by hand.
        View root = inflater.inflate(R.layout.category_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a FrameLayout.
     */
    @NonNull
    public static CategoryListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.header;
            View header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            return new CategoryListBinding((FrameLayout) rootView, toolbar, header);
        }
        // Reached only through a break, so id is the last id tried. With the toolbar present but
        // no header, id is R.id.header, and the message ends with the full package:id/header
        // resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
