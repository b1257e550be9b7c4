/*
 * decrypt ignores its key and returns the text exactly as passed, so its output always equals its
 * input.
 */
package billing;

/**
 * The place of the cipher that hides BillingManager's key text. The app's own text is not
 * decoded here (see NOTES, hidden strings): the text is returned as it is.
 */
final class StringCipher {
    private StringCipher() {
    }

    static String decrypt(String text, String key) {
        return text;
    }
}
