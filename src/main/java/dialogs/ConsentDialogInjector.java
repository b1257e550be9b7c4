/*
 * Puts the shared settings object into a ConsentDialog's prefs field, replacing any earlier value.
 */
package dialogs;

import app.crossword.SharedPrefsSettings;

public final class ConsentDialogInjector {
    private ConsentDialogInjector() {
    }

    public static void setSettings(ConsentDialog instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }
}
