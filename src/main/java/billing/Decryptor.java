package billing;

/**
 * The level-file decoder's place. No cipher is written here (see NOTES, hidden strings). The levels
 * ship as plain JSON, which the real decoder refuses as not encrypted, so this refuses every text
 * and LevelStorage reads the plain JSON itself. Passing the text through would hand LevelStorage a
 * saved level with the spaces it strips before decrypting taken out of every clue.
 */
public final class Decryptor {
    private Decryptor() {
    }

    public static String decrypt(String text) {
        throw new IllegalArgumentException("not encrypted");
    }
}
