/*
 * Writes settings and a theme straight into a GridWordleView's prefs and colorOptions fields from
 * outside the view.
 */
package app.ui.progress;

import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import com.belmelor.android.crossword.view.GridWordleView;

public final class GridWordleViewInjector {
    private GridWordleViewInjector() {
    }

    public static void setSettings(GridWordleView instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setTheme(GridWordleView instance, GridTheme value) {
        instance.colorOptions = value;
    }
}
