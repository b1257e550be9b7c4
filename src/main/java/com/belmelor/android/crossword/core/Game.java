/*
 * Holds the live state of one level and applies every player action to it. Each edit collects
 * Change records into one list, pushes that list as a single undo step and hands it to evaluate.
 * evaluate decides which words are solved, locks or clears words, and ends the level. All
 * selection goes through select, which keeps the Word and Cell selected flags in step and tells
 * the listener. solvedWords makes sure each solve is announced once, and revealed remembers hinted
 * cells so refreshGrid can rebuild the locks. The clock ticks once a second on the main looper
 * between startTime and stopTime.
 */
package com.belmelor.android.crossword.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.crossword.SoundPlayer;

/**
 * The play rules of one level: the selected cell and word, typing and erasing, moving between
 * cells and words, hints, checks, undo and redo, the clock, and the solved state. Changes are
 * told to the listener.
 */
public class Game {
    /**
     * One tick adds one to the level's stored seconds.
     */
    private static final long TICK_MS = 1000;

    private final Level level;
    private final GameSettings settings;
    private final GameListener listener;
    private final SoundPlayer soundPlayer;
    /**
     * The words already announced as solved. A word leaves this set when an erase or undo breaks
     * it, so it can be announced again once it is solved anew.
     */
    private final Set<Word> solvedWords = new HashSet<>();
    /**
     * Cells filled by hints. refreshGrid keeps these locked even when solved-word locking is off.
     */
    private final Set<Cell> revealed = new HashSet<>();
    /**
     * Each entry is one player step, stored as the list of cell changes it made.
     */
    private final Deque<List<Change>> undoStack = new ArrayDeque<>();
    private final Deque<List<Change>> redoStack = new ArrayDeque<>();
    /**
     * Bound to the main looper, so ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            level.setSeconds(level.getSeconds() + 1);
            // Posts itself again, so a single startTime keeps the clock going until stopTime
            // removes the callback.
            handler.postDelayed(this, TICK_MS);
        }
    };
    /**
     * Stops startTime from posting a second tick loop, which would make the clock run at double
     * speed.
     */
    private boolean timerRunning;
    private Cell selected;
    private Word selectedWord;

    /**
     * before and after are the cell's letter on each side of one edit, with null for an empty
     * cell. undo writes before back, and redo writes after.
     */
    private static class Change {
        final Cell cell;
        final Character before;
        final Character after;

        Change(Cell cell, Character before, Character after) {
            this.cell = cell;
            this.before = before;
            this.after = after;
        }
    }

    public Game(Level level, GameSettings settings, GameListener listener, SoundPlayer soundPlayer) {
        this.level = level;
        this.settings = settings;
        this.listener = listener;
        this.soundPlayer = soundPlayer;
        // Words already solved when the level loads are recorded first, so evaluate does not
        // announce them again.
        for (Word word : level.getWords()) {
            if (word.isSolved()) {
                solvedWords.add(word);
            }
        }
        // Sets the locks from the current setting before the first selection is made.
        refreshGrid();
        if (!level.isSolved()) {
            // A null start with step 1 begins the search at index 0. This picks the first unsolved
            // word, or the first word if every word is already solved.
            Word first = nextWord(null, 1, true);
            if (first != null) {
                selectWord(first);
            }
        }
    }

    public Cell getSelected() {
        return selected;
    }

    public Word getSelectedWord() {
        return selectedWord;
    }

    // ----- selection -----

    private void select(Cell cell, Word word) {
        // Worked out before the fields change, so wordSelected fires only when the word really
        // changes. cellSelected fires on every call that has a cell.
        boolean wordChanged = word != selectedWord;
        if (selectedWord != null) {
            selectedWord.setSelected(false);
        }
        if (selected != null) {
            // The selected field is package-visible, so the flag is cleared directly without a
            // setter.
            selected.selected = false;
        }
        selected = cell;
        selectedWord = word;
        if (word != null) {
            word.setSelected(true);
        }
        if (cell != null) {
            cell.selected = true;
            listener.cellSelected(cell);
        }
        if (wordChanged && word != null) {
            listener.wordSelected(word);
        }
    }

    public void onClick(Cell cell) {
        if (cell == null || !cell.isClickable()) {
            return;
        }
        soundPlayer.playSelect();
        Word word;
        // Tapping the selected cell again where two words cross switches to the other word.
        // Otherwise the current word is kept if it contains the cell. Failing that, a crossing
        // word of the same type as the current word is chosen, so the direction carries over to
        // the new word. Only when none of these apply is the cell's own word used.
        if (cell == selected && cell.getSecondWord() != null) {
            word = selectedWord == cell.getWord() ? cell.getSecondWord() : cell.getWord();
        } else if (selectedWord != null && cell.belongsTo(selectedWord)) {
            word = selectedWord;
        } else if (selectedWord != null && cell.getSecondWord() != null
                && cell.getSecondWord().type == selectedWord.type) {
            word = cell.getSecondWord();
        } else {
            word = cell.getWord();
        }
        select(cell, word);
    }

    public void selectWord(Word word) {
        Cell[] cells = word.getCells();
        if (cells.length == 0) {
            return;
        }
        Cell cell = cells[0];
        // With the setting on, the cursor goes to the first empty unlocked cell. A full word keeps
        // the cursor on its first cell.
        if (settings.isSelectFirstEmptyCellOnWordSelection()) {
            Cell empty = firstEmpty(word, 0);
            if (empty != null) {
                cell = empty;
            }
        }
        select(cell, word);
    }

    /**
     * Selects the word of the given id and direction and its cell at cellIndex, as a saved
     * selection is put back; throws when there is no such word or cell.
     */
    public void restoreSelectedWord(int wordId, int cellIndex, boolean across) {
        for (Word word : level.getWords()) {
            // A word of type 0 counts as across, so an id matches only in the wanted direction. A
            // cellIndex outside the word's cells throws ArrayIndexOutOfBoundsException.
            if (word.getId() == wordId && (word.type == 0) == across) {
                select(word.getCells()[cellIndex], word);
                return;
            }
        }
        throw new IllegalArgumentException("no word " + wordId);
    }

    public void selectNext() {
        selectNext(false);
    }

    /**
     * Moves to the next word, or with toNextWord false to the next cell, going on to the next
     * word's first cell at the end of a word.
     */
    public void selectNext(boolean toNextWord) {
        if (selectedWord == null) {
            return;
        }
        int index = selectedWord.indexOf(selected);
        // At the word's last cell, or when a whole word is asked for, moving on goes to the next
        // word, and unsolved words come first.
        if (!toNextWord && index + 1 < selectedWord.getCells().length) {
            select(selectedWord.getCells()[index + 1], selectedWord);
        } else {
            selectNextWord();
        }
    }

    public void selectPrev() {
        if (selectedWord == null) {
            return;
        }
        int index = selectedWord.indexOf(selected);
        if (index > 0) {
            select(selectedWord.getCells()[index - 1], selectedWord);
        } else {
            // At a word's first cell, moves to the last cell of the previous word in level order,
            // solved or not.
            Word prev = nextWord(selectedWord, -1, false);
            if (prev != null) {
                Cell[] cells = prev.getCells();
                select(cells[cells.length - 1], prev);
            }
        }
    }

    public void selectNextWord() {
        Word next = nextWord(selectedWord, 1, true);
        if (next != null) {
            selectWord(next);
        }
    }

    public void selectPrevWord() {
        Word prev = nextWord(selectedWord, -1, true);
        if (prev != null) {
            selectWord(prev);
        }
    }

    /**
     * The word after (step 1) or before (step -1) from in level order, wrapping around; with
     * unsolvedFirst an unsolved word is preferred when there is one.
     */
    private Word nextWord(Word from, int step, boolean unsolvedFirst) {
        List<Word> words = level.getWords();
        int n = words.size();
        if (n == 0) {
            return null;
        }
        // Example with n = 5 and step 1: a null start gives -1, so i = 1 picks index 0. From index
        // 4, (4 + 1) % 5 wraps to 0. With step -1 from index 0, ((0 - 1) % 5 + 5) % 5 gives 4; the
        // extra + n keeps Java's negative remainder in range.
        int start = from == null ? (step > 0 ? -1 : 0) : words.indexOf(from);
        // Pass 0 accepts only unsolved words, while pass 1 takes the next word whatever its state.
        // With unsolvedFirst false, only pass 1 runs. Because i goes up to n, the starting word
        // itself is the last candidate, so a one-word level returns that word.
        for (int pass = unsolvedFirst ? 0 : 1; pass < 2; pass++) {
            for (int i = 1; i <= n; i++) {
                Word word = words.get(((start + step * i) % n + n) % n);
                if (pass == 1 || !word.isSolved()) {
                    return word;
                }
            }
        }
        return null;
    }

    private Cell firstEmpty(Word word, int from) {
        Cell[] cells = word.getCells();
        for (int i = from; i < cells.length; i++) {
            // A cell counts as empty only if it has no letter and is not locked.
            if (cells[i].letter == null && !cells[i].locked) {
                return cells[i];
            }
        }
        return null;
    }

    // ----- typing -----

    /**
     * A letter is typed into the selected cell; ' ' erases it (or the one before when it is
     * empty) and '_' clears the selected word.
     */
    public void onKey(char c) {
        // Keys are ignored when there is no cursor or once the level is solved.
        if (selected == null || level.isSolved()) {
            return;
        }
        if (c == ' ') {
            erase();
        } else if (c == '_') {
            // Every unlocked cell of the word is cleared as one undo step. Selecting the word
            // again then puts the cursor on its first or first empty cell.
            List<Change> changes = new ArrayList<>();
            for (Cell cell : selectedWord.getCells()) {
                setLetter(cell, null, changes);
            }
            commit(changes);
            selectWord(selectedWord);
        } else if (Character.isLetter(c)) {
            // On a locked cell the cursor moves on first. If it still sits on a locked cell, the
            // letter is dropped.
            if (selected.locked) {
                advance();
                if (selected.locked) {
                    return;
                }
            }
            List<Change> changes = new ArrayList<>();
            // Stored upper case, which is the form Cell.isCorrect compares.
            setLetter(selected, Character.toUpperCase(c), changes);
            soundPlayer.playTyping();
            commit(changes);
            // Once this letter solves the level, the cursor stays where it is.
            if (!level.isSolved()) {
                advance();
            }
        }
    }

    private void erase() {
        List<Change> changes = new ArrayList<>();
        // On a filled, unlocked cell the letter is removed in place. Otherwise the previous cell
        // is emptied and the cursor moves there; that cell keeps its letter if it is locked. At
        // the word's first cell nothing changes.
        if (selected.letter != null && !selected.locked) {
            setLetter(selected, null, changes);
        } else {
            int index = selectedWord.indexOf(selected);
            if (index > 0) {
                Cell prev = selectedWord.getCells()[index - 1];
                setLetter(prev, null, changes);
                select(prev, selectedWord);
            }
        }
        commit(changes);
        // Sent even when nothing changed, so the view still redraws the cursor.
        listener.cellSelected(selected);
    }

    private void advance() {
        Cell[] cells = selectedWord.getCells();
        int index = selectedWord.indexOf(selected);
        Cell next = null;
        for (int i = index + 1; i < cells.length && next == null; i++) {
            Cell cell = cells[i];
            // Finds the next unlocked cell after the cursor. With skip-filled on, cells that
            // already hold a letter are passed over too.
            if (!cell.locked && (cell.letter == null || !settings.isSkipFilledSquaresOnKeyEnter())) {
                next = cell;
            }
        }
        // At the word's end the cursor can wrap to the word's first empty cell. Failing that, it
        // goes to the next word when the setting asks for it or the word is solved. Otherwise it
        // stays put and the view is only redrawn.
        if (next == null && settings.isJumpToFirstEmptyInWordEnd()) {
            next = firstEmpty(selectedWord, 0);
        }
        if (next != null) {
            select(next, selectedWord);
        } else if (settings.isJumpToNextWordAtTheEnd() || selectedWord.isSolved()) {
            selectNextWord();
        } else {
            listener.cellSelected(selected);
        }
    }

    private void setLetter(Cell cell, Character letter, List<Change> changes) {
        // Does nothing for a locked cell or when writing the value it already holds, with null
        // against null counting as equal. Such writes add nothing to the undo step.
        if (cell.locked || (cell.letter == null ? letter == null : cell.letter.equals(letter))) {
            return;
        }
        changes.add(new Change(cell, cell.letter, letter));
        cell.letter = letter;
        // A new letter removes any Wrong mark left by an earlier check.
        cell.state = CellState.Normal;
    }

    private void commit(List<Change> changes) {
        // An empty step is not pushed, so an undo never takes back a step that did nothing.
        if (changes.isEmpty()) {
            return;
        }
        undoStack.push(changes);
        // Any new edit clears the redo history, so redo cannot replay changes over a different
        // sequence of edits.
        redoStack.clear();
        evaluate(changes);
    }

    /**
     * Tells of each word that the changes solved, locks it when set, clears a filled wrong word
     * when set, and ends the level when no word is left unsolved.
     */
    private void evaluate(List<Change> changes) {
        Set<Word> touched = new HashSet<>();
        for (Change change : changes) {
            // Both words of each changed cell are checked, because one letter can solve or break
            // two crossing words.
            touched.add(change.cell.getWord());
            if (change.cell.getSecondWord() != null) {
                touched.add(change.cell.getSecondWord());
            }
        }
        for (Word word : touched) {
            if (!word.isSolved()) {
                // A word that is no longer solved leaves the set, so it can be announced again
                // later.
                solvedWords.remove(word);
                if (word.isFilled() && settings.isClearBadWord()) {
                    clearBadWord(word);
                }
            } else if (solvedWords.add(word)) {
                // Runs only the first time a word is seen solved, because add returns false for a
                // word already in the set.
                if (settings.isLockSolvedWords()) {
                    lock(word);
                }
                // Example: with 10 words and 9 already solved, this solve makes 10, so hasMore is
                // false. wordSolved fires first, then the level is marked solved, the clock stops,
                // and gameOver fires.
                boolean hasMore = solvedWords.size() < level.getWords().size();
                listener.wordSolved(word, hasMore);
                if (!hasMore) {
                    level.setSolved(true);
                    stopTime();
                    listener.gameOver(level);
                }
            }
        }
    }

    private void clearBadWord(Word word) {
        for (Cell cell : word.getCells()) {
            Word other = cell.getWord() == word ? cell.getSecondWord() : cell.getWord();
            // Keeps locked cells and any letter shared with a solved crossing word. These erasures
            // are not recorded in the undo step that triggered them.
            if (!cell.locked && (other == null || !solvedWords.contains(other))) {
                cell.letter = null;
                cell.state = CellState.Normal;
            }
        }
    }

    private void lock(Word word) {
        for (Cell cell : word.getCells()) {
            cell.locked = true;
        }
    }

    /**
     * Applies the lock setting again: solved words are locked, or only revealed cells are.
     */
    public void refreshGrid() {
        boolean lockSolved = settings.isLockSolvedWords();
        for (Word word : level.getWords()) {
            for (Cell cell : word.getCells()) {
                // First resets every lock to whether the cell was hinted. This also unlocks solved
                // words when the lock setting has been turned off.
                cell.locked = revealed.contains(cell);
            }
        }
        // Once the level is solved, all solved words are locked whatever the setting says.
        if (lockSolved || level.isSolved()) {
            for (Word word : solvedWords) {
                lock(word);
            }
        }
    }

    // ----- hints, check, undo -----

    /**
     * Reveals the selected cell (letter true) or the whole selected word; the revealed cells are
     * locked and fee is added to the level's hint use. False when nothing was left to reveal.
     */
    public boolean hint(boolean letter, int fee) {
        if (selected == null || level.isSolved()) {
            return false;
        }
        List<Cell> targets = new ArrayList<>();
        if (letter) {
            // A letter hint takes the selected cell if it is empty or wrong; otherwise it takes
            // the word's first incorrect cell. Example: the selected cell is right and cells 2 and
            // 4 are wrong, so cell 2 is revealed.
            Cell cell = selected.isCorrect() ? null : selected;
            for (Cell c : selectedWord.getCells()) {
                if (cell == null && !c.isCorrect()) {
                    cell = c;
                }
            }
            if (cell != null) {
                targets.add(cell);
            }
        } else {
            for (Cell c : selectedWord.getCells()) {
                if (!c.isCorrect()) {
                    targets.add(c);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        List<Change> changes = new ArrayList<>();
        for (Cell cell : targets) {
            // Hints write letters directly rather than through setLetter and commit. They push no
            // undo step and leave redo as it is, and because the revealed cells are locked, later
            // undo and redo skip them.
            changes.add(new Change(cell, cell.letter, cell.getAnswer()));
            cell.letter = cell.getAnswer();
            cell.state = CellState.Normal;
            cell.locked = true;
            revealed.add(cell);
        }
        // The fee is charged only when at least one cell was revealed.
        level.onHint(fee);
        evaluate(changes);
        if (!level.isSolved()) {
            listener.cellSelected(selected);
        }
        return true;
    }

    /**
     * Marks every typed letter that is wrong; returns how many there are.
     */
    public int checkWords() {
        int wrong = 0;
        // Wrong is only a draw state; the next letter written into the cell sets it back to
        // Normal.
        for (Cell cell : cells()) {
            if (cell.letter != null && !cell.isCorrect()) {
                cell.state = CellState.Wrong;
                wrong++;
            }
        }
        return wrong;
    }

    /**
     * Uses the same test as checkWords but changes no state.
     */
    public boolean hasWrongLetters() {
        for (Cell cell : cells()) {
            if (cell.letter != null && !cell.isCorrect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties every cell that is not locked, as one step that undo takes back.
     */
    public void clearGrid() {
        if (level.isSolved()) {
            return;
        }
        List<Change> changes = new ArrayList<>();
        // setLetter skips locked cells, so hinted letters and locked solved words stay.
        for (Cell cell : cells()) {
            setLetter(cell, null, changes);
        }
        commit(changes);
        if (selectedWord != null) {
            selectWord(selectedWord);
        }
    }

    public boolean undo() {
        return replay(undoStack, redoStack, true);
    }

    public boolean redo() {
        return replay(redoStack, undoStack, false);
    }

    private boolean replay(Deque<List<Change>> from, Deque<List<Change>> to, boolean back) {
        // Undo and redo are refused once the level is solved.
        if (from.isEmpty() || level.isSolved()) {
            return false;
        }
        List<Change> changes = from.pop();
        List<Change> applied = new ArrayList<>();
        for (Change change : changes) {
            // Cells locked since the step was recorded, by a hint or a solved-word lock, are left
            // alone. The whole list still moves to the other stack, so a later redo or undo skips
            // whatever is locked at that time.
            if (!change.cell.locked) {
                change.cell.letter = back ? change.before : change.after;
                change.cell.state = CellState.Normal;
                applied.add(change);
            }
        }
        to.push(changes);
        evaluate(applied);
        if (selected != null && !level.isSolved()) {
            listener.cellSelected(selected);
        }
        // False when every cell of the step was locked, even though the step still moved to the
        // other stack.
        return !applied.isEmpty();
    }

    private List<Cell> cells() {
        List<Cell> cells = new ArrayList<>();
        for (Cell[] row : level.getGrid()) {
            for (Cell cell : row) {
                // Grid holes are null and are skipped.
                if (cell != null) {
                    cells.add(cell);
                }
            }
        }
        return cells;
    }

    // ----- tutorial and clock -----

    /**
     * Moves the tutorial's cursor to the next cell of the selected word.
     */
    public void moveCurrentTutorCellForward() {
        if (selectedWord == null) {
            return;
        }
        int index = selectedWord.indexOf(selected);
        // Unlike selectNext, this never leaves the word; at its last cell it does nothing.
        if (index + 1 < selectedWord.getCells().length) {
            select(selectedWord.getCells()[index + 1], selectedWord);
        }
    }

    public void startTime() {
        // A solved level never starts the clock. A second call while the clock is running does not
        // post another tick.
        if (!timerRunning && !level.isSolved()) {
            timerRunning = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stopTime() {
        timerRunning = false;
        // Removing the callback is harmless when no tick is pending, so this may be called more
        // than once.
        handler.removeCallbacks(tick);
    }
}
