/*
 * Spannable text buffer whose replace keeps the content as either the latest inserted text or the
 * separator, instead of editing it in place.
 */
package app.crossword;

import android.text.SpannableStringBuilder;

public class SafeSpannableBuilder extends SpannableStringBuilder {

    /**
     * Shared by every instance; a deletion uses only its first character, so it must not be empty.
     */
    public static CharSequence separator = "/";

    SafeSpannableBuilder(CharSequence str) {
        super(str);
    }

    // Inserted text replaces the whole content; a deletion leaves only the separator.
    @Override
    public SpannableStringBuilder replace(int st, int en, CharSequence source, int start, int end) {
        // For example, typing "C" into "AB" leaves "C", and deleting from "AB" leaves "/".
        if (end > start) {
            super.replace(0, length(), "", 0, 0);
            return super.replace(0, 0, source, start, end);
        } else if (en > st) {
            super.replace(0, length(), "", 0, 0);
            return super.replace(0, 0, separator, 0, 1);
        } else {
            return super.replace(st, en, source, start, end);
        }
    }
}
