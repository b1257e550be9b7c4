/*
 * Callbacks that report cell and word selection, solved words and a finished level.
 */
package com.belmelor.android.crossword.core;

public interface GameListener {
    void cellSelected(Cell cell);

    void wordSelected(Word word);

    void wordSolved(Word word, boolean hasMore);

    void gameOver(Level level);
}
