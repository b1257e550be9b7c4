/*
 * One grid square. It holds its owning word, an optional crossing word, its row and column, and
 * the letter typed into it, with a draw state and a lock flag. Position, selection and the second
 * word can only be set from within this package. letter, state and locked are public, so the game
 * and the views change them directly.
 */
package com.belmelor.android.crossword.core;

/**
 * One square of the grid. It belongs to its word and, where two words cross, to a second word.
 */
public class Cell {
    private final Word word;
    private Word secondWord;
    int row;
    int col;
    boolean selected;

    public Character letter;
    public CellState state = CellState.Normal;
    public boolean locked;

    public Cell(Word word) {
        this.word = word;
    }

    public Word getWord() {
        return word;
    }

    public Word getSecondWord() {
        return secondWord;
    }

    void setSecondWord(Word secondWord) {
        this.secondWord = secondWord;
    }

    public boolean belongsTo(Word w) {
        // Compares by identity, so a different Word object with the same content does not count.
        return word == w || secondWord == w;
    }

    /**
     * The letter this cell must hold, read from its word's answer; null for a cell outside any
     * word's answer (such as the word-guess cells).
     */
    public Character getAnswer() {
        int index = word.indexOf(this);
        String answer = word.getAnswer();
        // Gives null when the word does not place this cell within its answer's length. An index
        // below zero, or an answer shorter than the word's cells, both land here.
        return index >= 0 && index < answer.length() ? answer.charAt(index) : null;
    }

    public boolean isCorrect() {
        Character answer = getAnswer();
        // Only the typed letter is upper-cased before comparing; the answer is used as stored. For
        // example, a typed 'a' matches an answer 'A'.
        return letter != null && answer != null && Character.toUpperCase(letter) == answer;
    }

    public boolean isClickable() {
        // Only BLACK cells refuse taps; Wrong cells and the word-guess states stay clickable.
        return state != CellState.BLACK;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Marks the cell as the cursor, for boards whose selection is kept outside this package (the
     * word-guess game).
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }
}
