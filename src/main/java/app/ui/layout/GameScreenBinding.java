/*
 * Wraps the views of the game_screen layout in typed fields so callers reach them without repeated
 * lookups. Callers either inflate the layout through one of the two inflate methods, which both
 * end in bind, or hand an existing root view straight to bind. bind looks up each view by id under
 * the root and builds nested bindings for the two panel views. It throws a NullPointerException
 * naming the first required id it cannot find. The top panel and scroll container are optional and
 * stay null when absent, and every field is final once built.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.view.LevelImageView;
import com.belmelor.android.crossword.view.RoundProgressBar;

public final class GameScreenBinding {
    /**
     * Root of the layout, returned by getRoot; bind stores this same object here and in
     * contentRoot.
     */
    private final CoordinatorLayout rootView;

    public final CardView hintCard;

    public final ImageView hintIcon;

    public final CardView pauseCard;

    public final CardView checkCard;

    public final CardView revealCard;

    public final ImageView revealIcon;

    public final CardView settingsCard;

    public final ImageView backIcon;

    public final ImageView shareIcon;

    public final ImageView undoIcon;

    public final ImageView redoIcon;

    public final ImageView helpIcon;

    /**
     * Nested binding for the top_panel view, or null when bind finds no view with that id under
     * the root.
     */
    @Nullable
    public final TopPanelBinding topPanel;

    /**
     * Built by BottomPanelBinding.bind from the bottom_panel view, whose absence bind reports as
     * an error.
     */
    @NonNull
    public final BottomPanelBinding bottomPanel;

    public final TextView titleText;

    public final LevelImageView levelImage;

    /**
     * Not looked up by id: bind casts the root itself, so this is the same object as rootView.
     */
    public final CoordinatorLayout contentRoot;

    /**
     * Null when the layout has no scroll_container view; bind does not treat its absence as an
     * error.
     */
    @Nullable
    public final ScrollView scrollContainer;

    /**
     * Filled from the view with id game_divider.
     */
    @NonNull
    public final View divider;

    public final RoundProgressBar progressOne;

    public final RoundProgressBar progressTwo;

    public final RoundProgressBar progressThree;

    public final RoundProgressBar progressFour;

    public final TextView scoreText;

    public final TextView timerText;

    public final TextView wordText;

    public final TextView clueText;

    public final TextView countText;

    public final TextView statusText;

    public final TextView footerText;

    /**
     * Private, so every instance comes from bind, and each field marked non-null here has already
     * passed that method's null check.
     */
    private GameScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull CardView hintCard,
            @NonNull ImageView hintIcon, @NonNull CardView pauseCard, @NonNull CardView checkCard,
            @NonNull CardView revealCard, @NonNull ImageView revealIcon,
            @NonNull CardView settingsCard, @NonNull ImageView backIcon,
            @NonNull ImageView shareIcon, @NonNull ImageView undoIcon, @NonNull ImageView redoIcon,
            @NonNull ImageView helpIcon, @Nullable TopPanelBinding topPanel,
            @NonNull BottomPanelBinding bottomPanel, @NonNull TextView titleText,
            @NonNull LevelImageView levelImage, @NonNull CoordinatorLayout contentRoot,
            @Nullable ScrollView scrollContainer, @NonNull View divider,
            @NonNull RoundProgressBar progressOne, @NonNull RoundProgressBar progressTwo,
            @NonNull RoundProgressBar progressThree, @NonNull RoundProgressBar progressFour,
            @NonNull TextView scoreText, @NonNull TextView timerText, @NonNull TextView wordText,
            @NonNull TextView clueText, @NonNull TextView countText, @NonNull TextView statusText,
            @NonNull TextView footerText) {
        this.rootView = rootView;
        this.hintCard = hintCard;
        this.hintIcon = hintIcon;
        this.pauseCard = pauseCard;
        this.checkCard = checkCard;
        this.revealCard = revealCard;
        this.revealIcon = revealIcon;
        this.settingsCard = settingsCard;
        this.backIcon = backIcon;
        this.shareIcon = shareIcon;
        this.undoIcon = undoIcon;
        this.redoIcon = redoIcon;
        this.helpIcon = helpIcon;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.titleText = titleText;
        this.levelImage = levelImage;
        this.contentRoot = contentRoot;
        this.scrollContainer = scrollContainer;
        this.divider = divider;
        this.progressOne = progressOne;
        this.progressTwo = progressTwo;
        this.progressThree = progressThree;
        this.progressFour = progressFour;
        this.scoreText = scoreText;
        this.timerText = timerText;
        this.wordText = wordText;
        this.clueText = clueText;
        this.countText = countText;
        this.statusText = statusText;
        this.footerText = footerText;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        // Returns the view passed to bind; for the inflate methods that is the newly inflated
        // layout root.
        return rootView;
    }

    @NonNull
    public static GameScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GameScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here: parent only supplies layout params, and attaching,
        // when asked, is done by the explicit addView below so bind still receives the layout root
        // rather than the parent.
        View root = inflater.inflate(R.layout.game_screen, parent, false);
        // With attachToParent true, parent must be non-null, or the addView call throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after attaching, so if bind throws for a missing view the root has
        // already been added to parent.
        return bind(root);
    }

    @NonNull
    public static GameScreenBinding bind(@NonNull View rootView) {
        // id tracks the required view being looked up so a failed lookup can name it
        int id;
        // Each required lookup assigns id first and breaks out of this labeled block on null, so
        // afterwards id holds the first missing id in lookup order; with hint_card and footer_text
        // both absent, for example, the error names hint_card. Reaching the return inside the
        // block means nothing required was missing.
        missingId: {
            id = R.id.hint_card;
            // findChildViewById hands back its result as the declared type, so a view with this id
            // but a different class fails with a ClassCastException here rather than with the
            // missing-view error.
            CardView hintCard = ViewBindings.findChildViewById(rootView, id);
            if (hintCard == null) {
                break missingId;
            }

            id = R.id.hint_icon;
            ImageView hintIcon = ViewBindings.findChildViewById(rootView, id);
            if (hintIcon == null) {
                break missingId;
            }

            id = R.id.pause_card;
            CardView pauseCard = ViewBindings.findChildViewById(rootView, id);
            if (pauseCard == null) {
                break missingId;
            }

            id = R.id.check_card;
            CardView checkCard = ViewBindings.findChildViewById(rootView, id);
            if (checkCard == null) {
                break missingId;
            }

            id = R.id.reveal_card;
            CardView revealCard = ViewBindings.findChildViewById(rootView, id);
            if (revealCard == null) {
                break missingId;
            }

            id = R.id.reveal_icon;
            ImageView revealIcon = ViewBindings.findChildViewById(rootView, id);
            if (revealIcon == null) {
                break missingId;
            }

            id = R.id.settings_card;
            CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
            if (settingsCard == null) {
                break missingId;
            }

            id = R.id.back_icon;
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.share_icon;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = R.id.undo_icon;
            ImageView undoIcon = ViewBindings.findChildViewById(rootView, id);
            if (undoIcon == null) {
                break missingId;
            }

            id = R.id.redo_icon;
            ImageView redoIcon = ViewBindings.findChildViewById(rootView, id);
            if (redoIcon == null) {
                break missingId;
            }

            id = R.id.help_icon;
            ImageView helpIcon = ViewBindings.findChildViewById(rootView, id);
            if (helpIcon == null) {
                break missingId;
            }

            TopPanelBinding topPanel;
            // Optional view: this lookup does not touch id, so a missing top panel never produces
            // the error below and just leaves topPanel null.
            View topPanelView = ViewBindings.findChildViewById(rootView, R.id.top_panel);
            if (topPanelView != null) {
                topPanel = TopPanelBinding.bind(topPanelView);
            } else {
                topPanel = null;
            }

            id = R.id.bottom_panel;
            View bottomPanelView = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanelView == null) {
                break missingId;
            }
            // Any exception thrown by the nested bind passes straight out of this method.
            BottomPanelBinding bottomPanel = BottomPanelBinding.bind(bottomPanelView);

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.level_image;
            LevelImageView levelImage = ViewBindings.findChildViewById(rootView, id);
            if (levelImage == null) {
                break missingId;
            }

            // Cast of the root itself; a root that is not a CoordinatorLayout throws
            // ClassCastException here, after all earlier lookups have succeeded.
            CoordinatorLayout contentRoot = (CoordinatorLayout) rootView;

            // Also optional: kept as found, including null, and id is left unchanged.
            ScrollView scrollContainer =
                    ViewBindings.findChildViewById(rootView, R.id.scroll_container);

            id = R.id.game_divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.progress_one;
            RoundProgressBar progressOne = ViewBindings.findChildViewById(rootView, id);
            if (progressOne == null) {
                break missingId;
            }

            id = R.id.progress_two;
            RoundProgressBar progressTwo = ViewBindings.findChildViewById(rootView, id);
            if (progressTwo == null) {
                break missingId;
            }

            id = R.id.progress_three;
            RoundProgressBar progressThree = ViewBindings.findChildViewById(rootView, id);
            if (progressThree == null) {
                break missingId;
            }

            id = R.id.progress_four;
            RoundProgressBar progressFour = ViewBindings.findChildViewById(rootView, id);
            if (progressFour == null) {
                break missingId;
            }

            id = R.id.score_text;
            TextView scoreText = ViewBindings.findChildViewById(rootView, id);
            if (scoreText == null) {
                break missingId;
            }

            id = R.id.timer_text;
            TextView timerText = ViewBindings.findChildViewById(rootView, id);
            if (timerText == null) {
                break missingId;
            }

            id = R.id.word_text;
            TextView wordText = ViewBindings.findChildViewById(rootView, id);
            if (wordText == null) {
                break missingId;
            }

            id = R.id.clue_text;
            TextView clueText = ViewBindings.findChildViewById(rootView, id);
            if (clueText == null) {
                break missingId;
            }

            id = R.id.count_text;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The root is cast again for rootView, so rootView and contentRoot end up as the same
            // object.
            return new GameScreenBinding((CoordinatorLayout) rootView, hintCard, hintIcon,
                    pauseCard, checkCard, revealCard, revealIcon, settingsCard, backIcon, shareIcon,
                    undoIcon, redoIcon, helpIcon, topPanel, bottomPanel, titleText, levelImage,
                    contentRoot, scrollContainer, divider, progressOne, progressTwo, progressThree,
                    progressFour, scoreText, timerText, wordText, clueText, countText, statusText,
                    footerText);
        }
        // Reached only through a break, so id is always assigned here; it is turned into its
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
