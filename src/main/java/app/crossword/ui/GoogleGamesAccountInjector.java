/*
 * One static setter that places a PlayGamesManager into a GoogleGamesAccountActivity's
 * googleGamesHelper field; the private constructor leaves no instances.
 */
package app.crossword.ui;

import app.crossword.PlayGamesManager;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;

public final class GoogleGamesAccountInjector {
    private GoogleGamesAccountInjector() {
    }

    public static void setGamesManager(GoogleGamesAccountActivity instance, PlayGamesManager value) {
        instance.googleGamesHelper = value;
    }
}
