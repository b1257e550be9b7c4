/*
 * Wraps the inflated feedback screen and exposes its text box and send button as typed fields.
 * inflate loads the feedback layout and hands the root to bind. bind looks up the two children and
 * throws with the name of the first missing id. Callers get both views without calling
 * findViewById again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the feedback screen (feedback.xml). container is the root itself.
 */
public final class FeedbackBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final EditText feedbackText;

    @NonNull
    public final Button sendButton;

    private FeedbackBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
            @NonNull EditText feedbackText, @NonNull Button sendButton) {
        this.rootView = rootView;
        this.container = container;
        this.feedbackText = feedbackText;
        this.sendButton = sendButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FeedbackBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, because inflating with attach set to true would return the
        // parent instead of this root. addView attaches it by hand when asked.
        View root = inflater.inflate(R.layout.feedback, parent, false);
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
    public static FeedbackBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs before any lookup, so a root of another type throws ClassCastException
            // rather than the missing-view NullPointerException. container needs no id check
            // because it is the root.
            LinearLayout container = (LinearLayout) rootView;

            id = R.id.feedback_text;
            EditText feedbackText = ViewBindings.findChildViewById(rootView, id);
            if (feedbackText == null) {
                break missingId;
            }

            id = R.id.send_button;
            Button sendButton = ViewBindings.findChildViewById(rootView, id);
            if (sendButton == null) {
                break missingId;
            }

            return new FeedbackBinding((LinearLayout) rootView, container, feedbackText,
                    sendButton);
        }
        // With the text box present but no send_button, id holds R.id.send_button and the message
        // names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
