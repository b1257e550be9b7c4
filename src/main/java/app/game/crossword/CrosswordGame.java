/*
 * Holds one round's whole state: a ROWS-by-word-length grid of cells, the columns revealed by
 * hints, the cursor, and the keyboard colour sets. Keys arrive through enterLetter and go to type,
 * erase, clearRow or submit. Submit colours the row, rebuilds the keyboard sets from every cell,
 * then either ends the game or moves to the next row and fills in the hinted columns. Cursor and
 * the selected cell change only through select, so that exactly one open cell shows as selected.
 * The listener hears onGameChanged after each change and onGameFinished once at the end, and
 * saveState and restoreState flatten the grid into a Bundle and back.
 */
package app.game.crossword;

import android.content.Context;
import android.os.Bundle;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.core.Cell;
import com.belmelor.android.crossword.core.CellState;
import com.belmelor.android.crossword.core.Word;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;

/**
 * The word-guess game: six tries to find a word. Letters are typed into the current row; Enter
 * ('$') checks it against the dictionary and colours each cell w_correct (right place), w_used
 * (in the word elsewhere) or w_unused (not in the word, or no more copies of it left).
 */
public class CrosswordGame {
    public static final int ROWS = 6;

    /**
     * Bundle keys that saveState writes and restoreState reads back; both must use the same set.
     */
    private static final String KEY_GRID = "grid";
    private static final String KEY_STATES = "grid_states";
    private static final String KEY_LOCKED = "grid_locked";
    private static final String KEY_REVEALED = "grid_revealed";
    private static final String KEY_ROW = "grid_row";
    private static final String KEY_CURSOR = "grid_cursor";
    private static final String KEY_HINTS = "grid_hints";
    private static final String KEY_OVER = "grid_over";
    private static final String KEY_SOLVED = "grid_solved";

    /**
     * Its length sets the grid width. Typed letters are upper-cased, so a guess made only of typed
     * letters can equal the word or a dictionary entry only when they are upper case too.
     */
    private final String word;
    private final Set<String> dictionary;
    private final CrosswordListener listener;
    private final RemoteConfig remoteConfig;
    private final SharedPrefsSettings prefs;
    private final SoundPlayer soundPlayer;
    private final Cell[][] grid;
    /** Columns whose letter a hint gave away; every later row gets them filled in. */
    private final boolean[] revealed;
    /**
     * Live keyboard colour sets: the getters return these same objects, and collectLetters clears
     * and refills them.
     */
    private final Set<Character> correctLetters = new HashSet<>();
    private final Set<Character> misplacedLetters = new HashSet<>();
    private final Set<Character> wrongLetters = new HashSet<>();

    private int currentRow;
    /** The column the next letter goes to; the word length when the row has no free cell left. */
    private int cursor;
    /**
     * The cell now flagged as selected, or null when the cursor is past the last column.
     */
    private Cell selectedCell;
    private int hintsUsed;
    private boolean gameOver;
    private boolean solved;

    public CrosswordGame(String word, Set<String> dictionary, CrosswordListener listener,
                         RemoteConfig remoteConfig, SharedPrefsSettings prefs,
                         SoundPlayer soundPlayer) {
        this.word = word;
        this.dictionary = dictionary;
        this.listener = listener;
        this.remoteConfig = remoteConfig;
        this.prefs = prefs;
        this.soundPlayer = soundPlayer;
        // The cells belong to no real word; the placeholder only gives them one.
        Word placeholder = new Word(0, 0, 0, "", "");
        grid = new Cell[ROWS][word.length()];
        for (Cell[] row : grid) {
            for (int col = 0; col < row.length; col++) {
                row[col] = new Cell(placeholder);
            }
        }
        revealed = new boolean[word.length()];
        // Nothing is locked yet, so this puts the cursor on column 0 of row 0.
        select(nextOpen(0));
    }

    public String getWord() {
        return word;
    }

    /**
     * The row being typed, or at the end the row of the last try.
     */
    public int getCurrentRow() {
        return currentRow;
    }

    public Cell[][] getGrid() {
        return grid;
    }

    public int getHintsUsed() {
        return hintsUsed;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public boolean isSolved() {
        return solved;
    }

    public Set<Character> getCorrectLetters() {
        return correctLetters;
    }

    public Set<Character> getMisplacedLetters() {
        return misplacedLetters;
    }

    public Set<Character> getWrongLetters() {
        return wrongLetters;
    }

    /**
     * A key from the keyboard: a letter goes to the cursor cell, ' ' erases, '_' clears the row
     * and '$' checks it. Other keys are ignored.
     */
    public void enterLetter(char c) {
        // Once the game is over, keys change nothing and the listener is not told.
        if (gameOver) {
            return;
        }
        if (c == '$') {
            submit();
            return;
        }
        if (c == ' ') {
            erase();
        } else if (c == '_') {
            clearRow();
        } else if (Character.isLetter(c)) {
            // type returns false when the row has no open cell, so a full row sends no change
            // event.
            if (!type(Character.toUpperCase(c))) {
                return;
            }
        } else {
            return;
        }
        // Erase and clear notify even when they changed nothing.
        listener.onGameChanged();
    }

    /**
     * Moves the cursor to a cell of the current row that a hint has not filled.
     */
    public void selectCell(Cell cell) {
        if (gameOver) {
            return;
        }
        Cell[] cells = grid[currentRow];
        for (int col = 0; col < cells.length; col++) {
            // Matched by identity within the current row only, so a cell from another row, or a
            // hint-locked one, is silently ignored.
            if (cells[col] == cell && !cell.locked) {
                select(col);
                return;
            }
        }
    }

    /**
     * Reveals the letter of one column, preferring a column no try has found yet; it stays
     * filled in on the later rows. The letter price is taken from the player's hints.
     */
    public void useHint() {
        if (gameOver) {
            return;
        }
        // First pass: the first unrevealed column that no checked row already has right. Example:
        // with columns 0 and 1 green in row 0, it picks column 2.
        int col = -1;
        for (int i = 0; i < revealed.length && col < 0; i++) {
            if (!revealed[i] && !foundInPlace(i)) {
                col = i;
            }
        }
        // Fallback when every column is revealed or already found: the first unrevealed one. If
        // none is left, col stays -1 and the hint is free.
        for (int i = 0; i < revealed.length && col < 0; i++) {
            if (!revealed[i]) {
                col = i;
            }
        }
        if (col < 0) {
            return;
        }
        revealed[col] = true;
        // Only the current row is filled now, overwriting any typed letter in that column; submit
        // fills each later row as it is reached.
        fillRevealed(grid[currentRow]);
        hintsUsed++;
        // The price is taken by adding its negative to the stored hint count.
        prefs.addHints(-remoteConfig.letterPrice());
        // The cursor's column has just been locked, so it moves right to the next open one, or to
        // the word length.
        if (cursor == col) {
            select(nextOpen(col));
        }
        listener.onGameChanged();
    }

    public void saveState(Bundle out) {
        int length = word.length();
        String[] rows = new String[ROWS];
        // Row-major layout: cell (row, col) sits at row * length + col, so with length 5, cell (2,
        // 3) sits at 13.
        int[] states = new int[ROWS * length];
        boolean[] locked = new boolean[ROWS * length];
        for (int row = 0; row < ROWS; row++) {
            StringBuilder sb = new StringBuilder();
            for (int col = 0; col < length; col++) {
                Cell cell = grid[row][col];
                // An empty cell is written as a space so that each row string has exactly length
                // characters; restoreState turns spaces back into null.
                sb.append(cell.letter == null ? ' ' : cell.letter);
                // Saved as the ordinal, and restoreState indexes CellState.values(), so reordering
                // the enum changes what saved states mean.
                states[row * length + col] = cell.state.ordinal();
                locked[row * length + col] = cell.locked;
            }
            rows[row] = sb.toString();
        }
        out.putStringArray(KEY_GRID, rows);
        out.putIntArray(KEY_STATES, states);
        out.putBooleanArray(KEY_LOCKED, locked);
        out.putBooleanArray(KEY_REVEALED, revealed);
        out.putInt(KEY_ROW, currentRow);
        out.putInt(KEY_CURSOR, cursor);
        out.putInt(KEY_HINTS, hintsUsed);
        out.putBoolean(KEY_OVER, gameOver);
        out.putBoolean(KEY_SOLVED, solved);
    }

    /**
     * Puts back a state saveState wrote for the same word.
     */
    public void restoreState(Bundle in) {
        // The arrays are read by index without length checks and must come from a grid of this
        // word's length.
        String[] rows = in.getStringArray(KEY_GRID);
        int[] states = in.getIntArray(KEY_STATES);
        boolean[] locked = in.getBooleanArray(KEY_LOCKED);
        boolean[] hinted = in.getBooleanArray(KEY_REVEALED);
        int length = word.length();
        CellState[] values = CellState.values();
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < length; col++) {
                Cell cell = grid[row][col];
                char c = rows[row].charAt(col);
                cell.letter = c == ' ' ? null : c;
                cell.state = values[states[row * length + col]];
                cell.locked = locked[row * length + col];
            }
        }
        // Copies only the first length entries of the saved hint flags.
        System.arraycopy(hinted, 0, revealed, 0, length);
        currentRow = in.getInt(KEY_ROW);
        hintsUsed = in.getInt(KEY_HINTS);
        gameOver = in.getBoolean(KEY_OVER);
        solved = in.getBoolean(KEY_SOLVED);
        // The keyboard sets are not saved; they are rebuilt from the restored cells.
        collectLetters();
        // A finished game gets the cursor past the end so that no cell shows as selected, as
        // submit leaves it.
        select(gameOver ? length : in.getInt(KEY_CURSOR));
    }

    // ----- typing -----

    private boolean type(char c) {
        // A cursor at the word length means the row has no open cell left.
        if (cursor >= word.length()) {
            return false;
        }
        grid[currentRow][cursor].letter = c;
        soundPlayer.playTyping();
        // Skips locked cells: with column 2 revealed, typing at column 1 moves the cursor to 3.
        select(nextOpen(cursor + 1));
        return true;
    }

    /**
     * Erases the cursor cell, or when it is empty the open cell before it, moving there.
     */
    private void erase() {
        Cell[] cells = grid[currentRow];
        // A filled cursor cell is cleared in place, and the cursor stays put.
        if (cursor < cells.length && cells[cursor].letter != null) {
            cells[cursor].letter = null;
            return;
        }
        // Math.min lets a full row (cursor at length 5) start at column 4, stepping left past
        // locked cells to the first open one.
        for (int col = Math.min(cursor, cells.length) - 1; col >= 0; col--) {
            if (!cells[col].locked) {
                cells[col].letter = null;
                select(col);
                return;
            }
        }
    }

    private void clearRow() {
        for (Cell cell : grid[currentRow]) {
            if (!cell.locked) {
                cell.letter = null;
            }
        }
        select(nextOpen(0));
    }

    // ----- checking -----

    /**
     * Checks a full row. A word outside the dictionary is refused and costs no try.
     */
    private void submit() {
        Cell[] cells = grid[currentRow];
        // A zero-length word leaves nothing to check.
        if (cells.length == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Cell cell : cells) {
            // Any empty cell makes the row incomplete, and the key is ignored without a message.
            if (cell.letter == null) {
                return;
            }
            sb.append(cell.letter);
        }
        String guess = sb.toString();
        // The answer itself is accepted even when the dictionary lacks it.
        if (!guess.equals(word) && !dictionary.contains(guess)) {
            // The message is shown only when the listener is also a Context; otherwise the refusal
            // is silent.
            if (listener instanceof Context) {
                Context context = (Context) listener;
                App.showToast(context, context.getString(R.string.wordle_not_in_list));
            }
            return;
        }

        // Colouring must come first, because collectLetters reads the states it sets.
        colour(cells, guess);
        collectLetters();
        if (guess.equals(word)) {
            solved = true;
            gameOver = true;
        } else if (currentRow == ROWS - 1) {
            gameOver = true;
        } else {
            currentRow++;
            // The revealed columns are filled before the cursor is placed, so nextOpen skips them.
            fillRevealed(grid[currentRow]);
            select(nextOpen(0));
        }
        if (gameOver) {
            // Column length selects no cell, which drops the selection.
            select(word.length());
            soundPlayer.playResult(solved ? 1 : 2);
        }
        // onGameChanged comes before onGameFinished, so the listener sees the final grid first.
        listener.onGameChanged();
        if (gameOver) {
            listener.onGameFinished(solved);
        }
    }

    /**
     * Letters in place are w_correct. Each other letter is w_used while the answer still has an
     * unmatched copy of it, counted left to right, and w_unused after that.
     */
    private void colour(Cell[] cells, String guess) {
        // Pass one marks exact matches and counts the answer's other letters. Example: word APPLE
        // and guess PAPPY. Column 2 is correct, and A, P, L and E are counted once each. In pass
        // two the first P is w_used (P goes to 0), A is w_used, the second P is w_unused and Y is
        // w_unused.
        Map<Character, Integer> unmatched = new HashMap<>();
        for (int i = 0; i < cells.length; i++) {
            char answer = word.charAt(i);
            if (guess.charAt(i) == answer) {
                cells[i].state = CellState.w_correct;
            } else {
                Integer n = unmatched.get(answer);
                unmatched.put(answer, n == null ? 1 : n + 1);
            }
        }
        for (int i = 0; i < cells.length; i++) {
            // Cells set correct in pass one take no copy from the counts.
            if (cells[i].state == CellState.w_correct) {
                continue;
            }
            char c = guess.charAt(i);
            Integer n = unmatched.get(c);
            if (n != null && n > 0) {
                cells[i].state = CellState.w_used;
                unmatched.put(c, n - 1);
            } else {
                cells[i].state = CellState.w_unused;
            }
        }
    }

    /**
     * Gathers the keyboard colours from the checked cells; a letter is wrong only when the word
     * has none of it.
     */
    private void collectLetters() {
        correctLetters.clear();
        misplacedLetters.clear();
        wrongLetters.clear();
        // Scans every row, so a letter that is green in one row and yellow in another lands in
        // both sets.
        for (Cell[] row : grid) {
            for (Cell cell : row) {
                if (cell.letter == null) {
                    continue;
                }
                if (cell.state == CellState.w_correct) {
                    correctLetters.add(cell.letter);
                } else if (cell.state == CellState.w_used) {
                    misplacedLetters.add(cell.letter);
                } else if (cell.state == CellState.w_unused && word.indexOf(cell.letter) < 0) {
                    wrongLetters.add(cell.letter);
                }
            }
        }
    }

    // ----- hints and cursor -----

    private boolean foundInPlace(int col) {
        // Looks only at rows before the current one, which are the ones already checked.
        for (int row = 0; row < currentRow; row++) {
            if (grid[row][col].state == CellState.w_correct) {
                return true;
            }
        }
        return false;
    }

    private void fillRevealed(Cell[] cells) {
        for (int col = 0; col < cells.length; col++) {
            if (revealed[col]) {
                cells[col].letter = word.charAt(col);
                // A locked cell is skipped by type, erase, clearRow, selectCell and nextOpen.
                cells[col].locked = true;
            }
        }
    }

    /**
     * The first column from the given one that a hint has not filled; the word length if none.
     */
    private int nextOpen(int from) {
        Cell[] cells = grid[currentRow];
        for (int col = from; col < cells.length; col++) {
            if (!cells[col].locked) {
                return col;
            }
        }
        // The word length stands for no open cell, which type treats as a full row.
        return cells.length;
    }

    private void select(int col) {
        if (selectedCell != null) {
            // The old flag is cleared first so that at most one cell is selected.
            selectedCell.setSelected(false);
        }
        cursor = col;
        Cell[] cells = grid[currentRow];
        selectedCell = col < cells.length ? cells[col] : null;
        if (selectedCell != null) {
            selectedCell.setSelected(true);
        }
    }
}
