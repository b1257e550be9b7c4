/*
 * Gives typed, non-null references to every view of the hint shop layout, so callers avoid
 * repeated lookups. The inflate overloads build the view tree and hand it to bind. bind resolves
 * each id and either returns a complete binding or throws, naming the first absent view. The
 * binding holds four product rows of title, description and price, plus a progress bar, a close
 * button and a bottom purchase button. It keeps only references and no state of its own.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the hint shop (activity_store.xml). rootLayout is the root itself.
 */
public final class ActivityStoreBinding {
    /**
     * Returned by getRoot. bind passes the same cast object for rootLayout, so both fields always
     * point to one view.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout rootLayout;

    /**
     * Every field from here on is found by id under the root. A binding is built only once all of
     * them are found, so none is ever null.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView hintsText;

    @NonNull
    public final ImageView closeButton;

    /**
     * item1 to item4 are the rows of the four products, each followed by its own title,
     * description and price text views. The number is the only link between a row and its texts.
     */
    @NonNull
    public final LinearLayout item1;

    @NonNull
    public final TextView title1;

    @NonNull
    public final TextView description1;

    @NonNull
    public final TextView price1;

    @NonNull
    public final LinearLayout item2;

    @NonNull
    public final TextView title2;

    @NonNull
    public final TextView description2;

    @NonNull
    public final TextView price2;

    @NonNull
    public final LinearLayout item3;

    @NonNull
    public final TextView title3;

    @NonNull
    public final TextView description3;

    @NonNull
    public final TextView price3;

    @NonNull
    public final LinearLayout item4;

    @NonNull
    public final TextView title4;

    @NonNull
    public final TextView description4;

    @NonNull
    public final TextView price4;

    @NonNull
    public final ProgressBar progress;

    /**
     * The bottom button carries its own title and price views, separate from the four numbered
     * rows.
     */
    @NonNull
    public final LinearLayout bottomButton;

    @NonNull
    public final TextView bottomTitle;

    @NonNull
    public final TextView bottomPrice;

    /**
     * Private, so instances come only from bind, which supplies every argument already checked for
     * null.
     */
    private ActivityStoreBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout rootLayout,
            @NonNull LinearLayout container, @NonNull TextView hintsText,
            @NonNull ImageView closeButton, @NonNull LinearLayout item1, @NonNull TextView title1,
            @NonNull TextView description1, @NonNull TextView price1, @NonNull LinearLayout item2,
            @NonNull TextView title2, @NonNull TextView description2, @NonNull TextView price2,
            @NonNull LinearLayout item3, @NonNull TextView title3, @NonNull TextView description3,
            @NonNull TextView price3, @NonNull LinearLayout item4, @NonNull TextView title4,
            @NonNull TextView description4, @NonNull TextView price4, @NonNull ProgressBar progress,
            @NonNull LinearLayout bottomButton, @NonNull TextView bottomTitle,
            @NonNull TextView bottomPrice) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.container = container;
        this.hintsText = hintsText;
        this.closeButton = closeButton;
        this.item1 = item1;
        this.title1 = title1;
        this.description1 = description1;
        this.price1 = price1;
        this.item2 = item2;
        this.title2 = title2;
        this.description2 = description2;
        this.price2 = price2;
        this.item3 = item3;
        this.title3 = title3;
        this.description3 = description3;
        this.price3 = price3;
        this.item4 = item4;
        this.title4 = title4;
        this.description4 = description4;
        this.price4 = price4;
        this.progress = progress;
        this.bottomButton = bottomButton;
        this.bottomTitle = bottomTitle;
        this.bottomPrice = bottomPrice;
    }

    /**
     * Returns the whole inflated tree; callers attach this view, not any child field.
     */
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container and stays
     * unattached.
     */
    @NonNull
    public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStoreBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, and attaching is done by hand below. This
        // keeps the returned view the layout's own root rather than the parent, and bind needs
        // that root to cast it. A true attachToParent with a null parent throws
        // NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_store, parent, false);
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
    public static ActivityStoreBinding bind(@NonNull View rootView) {
        // id always holds the resource being searched for, so after a break it still names the
        // view that failed.
        int id;
        // Any missing view breaks out of this labelled block to the throw below; the block itself
        // can only end in its return.
        missingId: {
            // The cast runs before any lookup, so a root that is not a FrameLayout throws
            // ClassCastException instead of the missing-view message.
            FrameLayout rootLayout = (FrameLayout) rootView;

            id = R.id.container;
            // findChildViewById searches the root's descendants and returns null when no view has
            // the id. Its generic result is assigned to the declared type, so a view of the wrong
            // class under that id fails with ClassCastException.
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.hints_text;
            TextView hintsText = ViewBindings.findChildViewById(rootView, id);
            if (hintsText == null) {
                break missingId;
            }

            id = R.id.close_button;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // Lookups go row by row; for example, a layout missing both title1 and price3 reports
            // title1.
            id = R.id.item1;
            LinearLayout item1 = ViewBindings.findChildViewById(rootView, id);
            if (item1 == null) {
                break missingId;
            }

            id = R.id.title1;
            TextView title1 = ViewBindings.findChildViewById(rootView, id);
            if (title1 == null) {
                break missingId;
            }

            id = R.id.description1;
            TextView description1 = ViewBindings.findChildViewById(rootView, id);
            if (description1 == null) {
                break missingId;
            }

            id = R.id.price1;
            TextView price1 = ViewBindings.findChildViewById(rootView, id);
            if (price1 == null) {
                break missingId;
            }

            id = R.id.item2;
            LinearLayout item2 = ViewBindings.findChildViewById(rootView, id);
            if (item2 == null) {
                break missingId;
            }

            id = R.id.title2;
            TextView title2 = ViewBindings.findChildViewById(rootView, id);
            if (title2 == null) {
                break missingId;
            }

            id = R.id.description2;
            TextView description2 = ViewBindings.findChildViewById(rootView, id);
            if (description2 == null) {
                break missingId;
            }

            id = R.id.price2;
            TextView price2 = ViewBindings.findChildViewById(rootView, id);
            if (price2 == null) {
                break missingId;
            }

            id = R.id.item3;
            LinearLayout item3 = ViewBindings.findChildViewById(rootView, id);
            if (item3 == null) {
                break missingId;
            }

            id = R.id.title3;
            TextView title3 = ViewBindings.findChildViewById(rootView, id);
            if (title3 == null) {
                break missingId;
            }

            id = R.id.description3;
            TextView description3 = ViewBindings.findChildViewById(rootView, id);
            if (description3 == null) {
                break missingId;
            }

            id = R.id.price3;
            TextView price3 = ViewBindings.findChildViewById(rootView, id);
            if (price3 == null) {
                break missingId;
            }

            id = R.id.item4;
            LinearLayout item4 = ViewBindings.findChildViewById(rootView, id);
            if (item4 == null) {
                break missingId;
            }

            id = R.id.title4;
            TextView title4 = ViewBindings.findChildViewById(rootView, id);
            if (title4 == null) {
                break missingId;
            }

            id = R.id.description4;
            TextView description4 = ViewBindings.findChildViewById(rootView, id);
            if (description4 == null) {
                break missingId;
            }

            id = R.id.price4;
            TextView price4 = ViewBindings.findChildViewById(rootView, id);
            if (price4 == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.bottom_button;
            LinearLayout bottomButton = ViewBindings.findChildViewById(rootView, id);
            if (bottomButton == null) {
                break missingId;
            }

            id = R.id.bottom_title;
            TextView bottomTitle = ViewBindings.findChildViewById(rootView, id);
            if (bottomTitle == null) {
                break missingId;
            }

            id = R.id.bottom_price;
            TextView bottomPrice = ViewBindings.findChildViewById(rootView, id);
            if (bottomPrice == null) {
                break missingId;
            }

            // Reached only when all twenty-three lookups have succeeded.
            return new ActivityStoreBinding((FrameLayout) rootView, rootLayout, container,
                    hintsText, closeButton, item1, title1, description1, price1, item2, title2,
                    description2, price2, item3, title3, description3, price3, item4, title4,
                    description4, price4, progress, bottomButton, bottomTitle, bottomPrice);
        }
        // getResourceName turns the id into its full package:type/entry name, so a missing price2
        // gives a message ending in id/price2.
        String missingId = rootView.getResources().getResourceName(id);
        // The throw happens at bind time, so a layout lacking any required id fails at once
        // instead of leaving a null field to fail later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
