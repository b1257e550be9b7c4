/*
 * Boolean switches, each only queried, that decide how the cursor moves while typing, how wrong
 * and solved words are handled, and whether a custom keyboard is used.
 */
package com.belmelor.android.crossword.core;

/**
 * The typing options Game reads; SharedPrefsSettings implements them.
 */
public interface GameSettings {
    boolean isSkipFilledSquaresOnKeyEnter();

    boolean isJumpToNextWordAtTheEnd();

    boolean isClearBadWord();

    boolean isLockSolvedWords();

    boolean isJumpToFirstEmptyInWordEnd();

    boolean isSelectFirstEmptyCellOnWordSelection();

    boolean isCustomKeyboard();
}
