/*
 * Letter tables for the on-screen keyboards and conversion of hardware key events to characters.
 * letters holds a fixed 28-character alphabet filled once by the static initializer and read by
 * index through getLetter. KB_GRID and KB_WORDLE give the three key rows of two layouts, and
 * getCharacter prefers the text an event carries before falling back to its key code.
 */
package app.crossword;

import logging.DebugLog;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyboardLetters {
    static char[] letters = new char[28];
    /**
     * The two layouts share their first two rows and differ only in the first key of the third.
     */
    public static final List<char[]> KB_GRID = new ArrayList<char[]>() {{
        add("QWERTYUIOP".toCharArray());
        add("ASDFGHJKL".toCharArray());
        add("\u03e7ZXCVBNM ".toCharArray());
    }};
    public static final List<char[]> KB_WORDLE = new ArrayList<char[]>() {{
        add("QWERTYUIOP".toCharArray());
        add("ASDFGHJKL".toCharArray());
        add("$ZXCVBNM ".toCharArray());
    }};
    /**
     * Maps 27 key codes; KEYCODE_DEL maps to a space, the same character that ends the last row
     * and the alphabet.
     */
    private static final SparseArray keyCodeToLetter = new SparseArray(35) {{
        put(KeyEvent.KEYCODE_Q, 'Q');
        put(KeyEvent.KEYCODE_W, 'W');
        put(KeyEvent.KEYCODE_E, 'E');
        put(KeyEvent.KEYCODE_R, 'R');
        put(KeyEvent.KEYCODE_T, 'T');
        put(KeyEvent.KEYCODE_Y, 'Y');
        put(KeyEvent.KEYCODE_U, 'U');
        put(KeyEvent.KEYCODE_I, 'I');
        put(KeyEvent.KEYCODE_O, 'O');
        put(KeyEvent.KEYCODE_P, 'P');
        put(KeyEvent.KEYCODE_DEL, ' ');
        put(KeyEvent.KEYCODE_A, 'A');
        put(KeyEvent.KEYCODE_S, 'S');
        put(KeyEvent.KEYCODE_D, 'D');
        put(KeyEvent.KEYCODE_F, 'F');
        put(KeyEvent.KEYCODE_G, 'G');
        put(KeyEvent.KEYCODE_H, 'H');
        put(KeyEvent.KEYCODE_J, 'J');
        put(KeyEvent.KEYCODE_K, 'K');
        put(KeyEvent.KEYCODE_L, 'L');
        put(KeyEvent.KEYCODE_Z, 'Z');
        put(KeyEvent.KEYCODE_X, 'X');
        put(KeyEvent.KEYCODE_C, 'C');
        put(KeyEvent.KEYCODE_V, 'V');
        put(KeyEvent.KEYCODE_B, 'B');
        put(KeyEvent.KEYCODE_N, 'N');
        put(KeyEvent.KEYCODE_M, 'M');
    }};

    /**
     * Valid indices are 0 through 27; getLetter(28) or any negative index returns null.
     */
    public static Character getLetter(int i) {
        if (0 <= i && i < KeyboardLetters.letters.length) {
            return letters[i];
        } else {
            return null;
        }
    }

    static {
        "ABC\u00c7DEFGHIJKLMNOPQRSTUVWXYZ ".getChars(0, 28, letters, 0);
    }

    public static Character getCharacter(KeyEvent event) {
        Character letter = null;
        if (!TextUtils.isEmpty(event.getCharacters())) {
            letter = event.getCharacters().charAt(0);
        } else {
            // Key codes are looked up only on ACTION_UP, so a down event, or a code not in the
            // map, yields null.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                letter = (Character) keyCodeToLetter.get(event.getKeyCode());
            }
        }
        DebugLog.debug(event.toString());
        return letter;
    }
}
