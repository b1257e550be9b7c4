/*
 * Lets code outside App assign the SharedPrefsSettings instance into App's settings field.
 */
package app.ui.attrs;

import app.crossword.SharedPrefsSettings;
import com.belmelor.android.crossword.App;

public final class AppHelperInjector {
    private AppHelperInjector() {
    }

    public static void setSettings(App instance, SharedPrefsSettings value) {
        instance.settings = value;
    }
}
