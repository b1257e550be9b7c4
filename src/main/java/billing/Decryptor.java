/*
 * decrypt returns its argument unchanged, so callers get back exactly what they passed, null
 * included.
 */
package billing;

/**
 * The level-file decoder's place. The levels ship as plain JSON, so this returns its input as it
 * is: no cipher.
 */
public final class Decryptor {
    private Decryptor() {
    }

    public static String decrypt(String text) {
        return text;
    }
}
