/*
 * Holds either a value or an exception; whichever constructor is used leaves the other field null.
 */
package app.crossword;

public class Result {
    public final Object value;
    public final Exception error;

    public Result(Object value) {
        this.value = value;
        error = null;
    }

    public Result(Exception error) {
        this.error = error;
        value = null;
    }
}
