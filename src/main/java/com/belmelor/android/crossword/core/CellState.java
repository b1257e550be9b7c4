/*
 * The draw state of one cell. Game.checkWords sets Wrong, and any change to a cell's letter in
 * Game sets it back to Normal.
 */
package com.belmelor.android.crossword.core;

/**
 * How a cell is drawn: a crossword cell (Normal, or Wrong after a check), a blank square (BLACK),
 * or a word-guess cell (w_correct in place, w_used elsewhere in the word, w_unused not in it).
 */
public enum CellState {
    Normal, Wrong, BLACK, w_correct, w_used, w_unused
}
