/*
 * encode and decode both return their argument unchanged, so clue text round-trips exactly, null
 * included.
 */
package billing;

/**
 * The place of the clue-text codec of the gen_clue table. The app's own text is not hidden here:
 * both directions return their input.
 */
public final class ClueCodec {
    private ClueCodec() {
    }

    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
