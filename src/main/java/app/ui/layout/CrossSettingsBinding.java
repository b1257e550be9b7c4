/*
 * Gives typed references to the six option rows of the grid behaviour settings screen and to the
 * checkbox of each. inflate produces the view tree and bind resolves all twelve ids. A caller gets
 * either a binding with every row and checkbox present or a NullPointerException naming the first
 * missing id. A row is paired with its checkbox by name only, and this class keeps no listeners or
 * checked state.
 */
package app.ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the grid behaviour settings screen (cross_settings.xml).
 */
public final class CrossSettingsBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each row field is followed by the checkbox of the same option. The two are looked up
     * independently, so nothing here requires the checkbox to sit inside its row.
     */
    @NonNull
    public final LinearLayout rowSelectFirstEmptyCell;

    @NonNull
    public final CheckBox checkSelectFirstEmptyCell;

    @NonNull
    public final LinearLayout rowJumpToFirstEmptyInWordEnd;

    @NonNull
    public final CheckBox checkJumpToFirstEmptyInWordEnd;

    @NonNull
    public final LinearLayout rowLockSolvedWords;

    @NonNull
    public final CheckBox checkLockSolvedWords;

    @NonNull
    public final LinearLayout rowSkipFilledSquares;

    @NonNull
    public final CheckBox checkSkipFilledSquares;

    @NonNull
    public final LinearLayout rowJumpToNextWord;

    @NonNull
    public final CheckBox checkJumpToNextWord;

    @NonNull
    public final LinearLayout rowClearBadWord;

    @NonNull
    public final CheckBox checkClearBadWord;

    /**
     * Private constructor; the arguments come in row, then checkbox order for each option, the
     * same order in which bind finds them.
     */
    private CrossSettingsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout rowSelectFirstEmptyCell,
            @NonNull CheckBox checkSelectFirstEmptyCell,
            @NonNull LinearLayout rowJumpToFirstEmptyInWordEnd,
            @NonNull CheckBox checkJumpToFirstEmptyInWordEnd,
            @NonNull LinearLayout rowLockSolvedWords, @NonNull CheckBox checkLockSolvedWords,
            @NonNull LinearLayout rowSkipFilledSquares, @NonNull CheckBox checkSkipFilledSquares,
            @NonNull LinearLayout rowJumpToNextWord, @NonNull CheckBox checkJumpToNextWord,
            @NonNull LinearLayout rowClearBadWord, @NonNull CheckBox checkClearBadWord) {
        this.rootView = rootView;
        this.rowSelectFirstEmptyCell = rowSelectFirstEmptyCell;
        this.checkSelectFirstEmptyCell = checkSelectFirstEmptyCell;
        this.rowJumpToFirstEmptyInWordEnd = rowJumpToFirstEmptyInWordEnd;
        this.checkJumpToFirstEmptyInWordEnd = checkJumpToFirstEmptyInWordEnd;
        this.rowLockSolvedWords = rowLockSolvedWords;
        this.checkLockSolvedWords = checkLockSolvedWords;
        this.rowSkipFilledSquares = rowSkipFilledSquares;
        this.checkSkipFilledSquares = checkSkipFilledSquares;
        this.rowJumpToNextWord = rowJumpToNextWord;
        this.checkJumpToNextWord = checkJumpToNextWord;
        this.rowClearBadWord = rowClearBadWord;
        this.checkClearBadWord = checkClearBadWord;
    }

    /**
     * Returns the LinearLayout root of the whole screen, the view to attach rather than any field.
     */
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root is inflated detached and without parent layout params.
     */
    @NonNull
    public static CrossSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CrossSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout root. When
        // attachToParent is true, the root is added afterwards, which throws NullPointerException
        // if parent is null.
        View root = inflater.inflate(R.layout.cross_settings, parent, false);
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
    public static CrossSettingsBinding bind(@NonNull View rootView) {
        // id is set before each lookup and read only after a break, where it names the view that
        // was not found.
        int id;
        missingId: {
            // Order matters only for the message: with several ids missing, the earliest in this
            // sequence is the one reported.
            id = R.id.row_select_first_empty_cell;
            LinearLayout rowSelectFirstEmptyCell = ViewBindings.findChildViewById(rootView, id);
            if (rowSelectFirstEmptyCell == null) {
                break missingId;
            }

            id = R.id.check_select_first_empty_cell;
            CheckBox checkSelectFirstEmptyCell = ViewBindings.findChildViewById(rootView, id);
            if (checkSelectFirstEmptyCell == null) {
                break missingId;
            }

            id = R.id.row_jump_to_first_empty_in_word_end;
            // findChildViewById returns null for an absent id. A present view of another class
            // throws ClassCastException on this assignment instead of reaching the missing-view
            // path.
            LinearLayout rowJumpToFirstEmptyInWordEnd = ViewBindings.findChildViewById(rootView,
                    id);
            if (rowJumpToFirstEmptyInWordEnd == null) {
                break missingId;
            }

            id = R.id.check_jump_to_first_empty_in_word_end;
            CheckBox checkJumpToFirstEmptyInWordEnd = ViewBindings.findChildViewById(rootView, id);
            if (checkJumpToFirstEmptyInWordEnd == null) {
                break missingId;
            }

            id = R.id.row_lock_solved_words;
            LinearLayout rowLockSolvedWords = ViewBindings.findChildViewById(rootView, id);
            if (rowLockSolvedWords == null) {
                break missingId;
            }

            id = R.id.check_lock_solved_words;
            CheckBox checkLockSolvedWords = ViewBindings.findChildViewById(rootView, id);
            if (checkLockSolvedWords == null) {
                break missingId;
            }

            id = R.id.row_skip_filled_squares;
            LinearLayout rowSkipFilledSquares = ViewBindings.findChildViewById(rootView, id);
            if (rowSkipFilledSquares == null) {
                break missingId;
            }

            id = R.id.check_skip_filled_squares;
            CheckBox checkSkipFilledSquares = ViewBindings.findChildViewById(rootView, id);
            if (checkSkipFilledSquares == null) {
                break missingId;
            }

            id = R.id.row_jump_to_next_word;
            LinearLayout rowJumpToNextWord = ViewBindings.findChildViewById(rootView, id);
            if (rowJumpToNextWord == null) {
                break missingId;
            }

            id = R.id.check_jump_to_next_word;
            CheckBox checkJumpToNextWord = ViewBindings.findChildViewById(rootView, id);
            if (checkJumpToNextWord == null) {
                break missingId;
            }

            // The last pair; a failure in either of these two lookups is reported only if all ten
            // before it succeeded.
            id = R.id.row_clear_bad_word;
            LinearLayout rowClearBadWord = ViewBindings.findChildViewById(rootView, id);
            if (rowClearBadWord == null) {
                break missingId;
            }

            id = R.id.check_clear_bad_word;
            CheckBox checkClearBadWord = ViewBindings.findChildViewById(rootView, id);
            if (checkClearBadWord == null) {
                break missingId;
            }

            // The root cast comes after all twelve lookups, so a root that is not a LinearLayout
            // still fails here with ClassCastException even when every id is present.
            return new CrossSettingsBinding((LinearLayout) rootView, rowSelectFirstEmptyCell,
                    checkSelectFirstEmptyCell, rowJumpToFirstEmptyInWordEnd,
                    checkJumpToFirstEmptyInWordEnd, rowLockSolvedWords, checkLockSolvedWords,
                    rowSkipFilledSquares, checkSkipFilledSquares, rowJumpToNextWord,
                    checkJumpToNextWord, rowClearBadWord, checkClearBadWord);
        }
        // The resource name carries package, type and entry, so a missing check_clear_bad_word
        // gives a message ending in id/check_clear_bad_word.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown at bind time, so a layout lacking any of the twelve ids fails immediately rather
        // than leaving a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
