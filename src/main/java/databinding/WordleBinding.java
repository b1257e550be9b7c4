/*
 * Wraps the inflated word-guess screen and exposes its GridWordleView, loading ProgressBar and
 * NewCustomKeyboardView as typed fields. inflate loads the wordle layout and hands the root to
 * bind. bind checks grid_view, pb_loading and keyboard in that order and throws, naming the first
 * one that is absent. The layout must declare these exact view types, or the typed assignments
 * fail.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.view.NewCustomKeyboardView;

/**
 * Holds the views of the word-guess screen (wordle.xml). rootLayout is the root itself.
 */
public final class WordleBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final GridWordleView gridView;

    @NonNull
    public final ProgressBar pbLoading;

    @NonNull
    public final NewCustomKeyboardView keyboard;

    private WordleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout,
            @NonNull GridWordleView gridView, @NonNull ProgressBar pbLoading,
            @NonNull NewCustomKeyboardView keyboard) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.gridView = gridView;
        this.pbLoading = pbLoading;
        this.keyboard = keyboard;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WordleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WordleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, because inflating with attach set to true would return the
        // parent instead of this root. addView attaches it afterwards when asked.
        View root = inflater.inflate(R.layout.wordle, parent, false);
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
    public static WordleBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast happens before any lookup, so a root of the wrong type throws
            // ClassCastException. rootLayout and rootView end up as the same object.
            LinearLayout rootLayout = (LinearLayout) rootView;

            id = R.id.grid_view;
            GridWordleView gridView = ViewBindings.findChildViewById(rootView, id);
            if (gridView == null) {
                break missingId;
            }

            id = R.id.pb_loading;
            ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
            if (pbLoading == null) {
                break missingId;
            }

            id = R.id.keyboard;
            NewCustomKeyboardView keyboard = ViewBindings.findChildViewById(rootView, id);
            if (keyboard == null) {
                break missingId;
            }

            return new WordleBinding((LinearLayout) rootView, rootLayout, gridView, pbLoading,
                    keyboard);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
