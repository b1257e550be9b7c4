/*
 * Binds the hint dialog layout to typed fields: a badge and a counter text, a close image, three
 * cards, several buttons, and a progress frame with its bar. inflate builds the tree from
 * R.layout.hint_dialog and passes the root to bind. bind looks up all fourteen views in a fixed
 * order and constructs the holder only when every one exists, otherwise it throws naming the first
 * absent id. Callers reach the views through the public final fields and the dialog root through
 * getRoot.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the hint dialog (hint_dialog.xml).
 */
public final class HintDialogBinding {
    /**
     * The dialog's root container, returned by getRoot. It is the view a caller hands to the
     * dialog as its content.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView badge;

    @NonNull
    public final ImageView closeBtn;

    @NonNull
    public final Button revealHintButton;

    /**
     * The cards and the buttons are separate fields, so a caller can change a whole card's
     * visibility or just its button's state.
     */
    @NonNull
    public final CardView cardHintWord;

    @NonNull
    public final Button revealWordButton;

    @NonNull
    public final CardView cardAskFriend;

    @NonNull
    public final Button askFriendBtn;

    @NonNull
    public final CardView cardViewBtnVideo;

    @NonNull
    public final Button skipAdButton;

    /**
     * Kept apart from progressView so a caller can show or hide the frame as a whole while the bar
     * inside it is updated separately.
     */
    @NonNull
    public final FrameLayout progressLayout;

    @NonNull
    public final ProgressBar progressView;

    @NonNull
    public final TextView counter;

    @NonNull
    public final Button skipAdButton2;

    @NonNull
    public final Button openStoreButton;

    /**
     * Private, so every instance comes from bind and always has all fourteen views set.
     */
    private HintDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView badge,
            @NonNull ImageView closeBtn, @NonNull Button revealHintButton,
            @NonNull CardView cardHintWord, @NonNull Button revealWordButton,
            @NonNull CardView cardAskFriend, @NonNull Button askFriendBtn,
            @NonNull CardView cardViewBtnVideo, @NonNull Button skipAdButton,
            @NonNull FrameLayout progressLayout, @NonNull ProgressBar progressView,
            @NonNull TextView counter, @NonNull Button skipAdButton2,
            @NonNull Button openStoreButton) {
        this.rootView = rootView;
        this.badge = badge;
        this.closeBtn = closeBtn;
        this.revealHintButton = revealHintButton;
        this.cardHintWord = cardHintWord;
        this.revealWordButton = revealWordButton;
        this.cardAskFriend = cardAskFriend;
        this.askFriendBtn = askFriendBtn;
        this.cardViewBtnVideo = cardViewBtnVideo;
        this.skipAdButton = skipAdButton;
        this.progressLayout = progressLayout;
        this.progressView = progressView;
        this.counter = counter;
        this.skipAdButton2 = skipAdButton2;
        this.openStoreButton = openStoreButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HintDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the returned root is detached, and the caller must attach it itself,
        // for example as a dialog's content view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HintDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to shape the root's layout params; attaching is done by hand below,
        // and it needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.hint_dialog, parent, false);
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
    public static HintDialogBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, when the block is left by break, id names exactly
        // the view that was not found.
        int id;
        // The lookups search the whole tree below rootView, so a button nested inside one of the
        // cards is found as well as the card itself.
        missingId: {
            id = R.id.badge;
            TextView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = R.id.close_btn;
            ImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.reveal_hint_button;
            Button revealHintButton = ViewBindings.findChildViewById(rootView, id);
            if (revealHintButton == null) {
                break missingId;
            }

            id = R.id.card_hint_word;
            CardView cardHintWord = ViewBindings.findChildViewById(rootView, id);
            if (cardHintWord == null) {
                break missingId;
            }

            id = R.id.reveal_word_button;
            Button revealWordButton = ViewBindings.findChildViewById(rootView, id);
            if (revealWordButton == null) {
                break missingId;
            }

            id = R.id.card_ask_friend;
            CardView cardAskFriend = ViewBindings.findChildViewById(rootView, id);
            if (cardAskFriend == null) {
                break missingId;
            }

            id = R.id.ask_friend_btn;
            Button askFriendBtn = ViewBindings.findChildViewById(rootView, id);
            if (askFriendBtn == null) {
                break missingId;
            }

            id = R.id.card_view_btn_video;
            CardView cardViewBtnVideo = ViewBindings.findChildViewById(rootView, id);
            if (cardViewBtnVideo == null) {
                break missingId;
            }

            id = R.id.skip_ad_button;
            Button skipAdButton = ViewBindings.findChildViewById(rootView, id);
            if (skipAdButton == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            // bind stops at the first failure: with progress_view absent, counter, skip_ad_button2
            // and open_store_button are never looked up, and the message names progress_view.
            id = R.id.progress_view;
            ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.counter;
            TextView counter = ViewBindings.findChildViewById(rootView, id);
            if (counter == null) {
                break missingId;
            }

            id = R.id.skip_ad_button2;
            Button skipAdButton2 = ViewBindings.findChildViewById(rootView, id);
            if (skipAdButton2 == null) {
                break missingId;
            }

            id = R.id.open_store_button;
            Button openStoreButton = ViewBindings.findChildViewById(rootView, id);
            if (openStoreButton == null) {
                break missingId;
            }

            // The cast requires the dialog layout's root to be a LinearLayout; another root type
            // fails here with ClassCastException rather than with the missing-view message.
            return new HintDialogBinding((LinearLayout) rootView, badge, closeBtn, revealHintButton,
                    cardHintWord, revealWordButton, cardAskFriend, askFriendBtn, cardViewBtnVideo,
                    skipAdButton, progressLayout, progressView, counter, skipAdButton2,
                    openStoreButton);
        }
        // Reached only through a break, so id is never left unset at this point.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException, not a checked exception, so callers are not forced to handle a
        // layout that lacks a view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
