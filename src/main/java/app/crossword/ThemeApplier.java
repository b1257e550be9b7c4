/*
 * Maps an integer theme mode to a style resource, which it sets on an activity, and to a
 * display-name string resource, which it looks up through a context. Both lookups share one index
 * guard, so they always agree on the same theme.
 */
package app.crossword;

import android.app.Activity;
import android.content.Context;

import com.belmelor.android.crossword.R;

/**
 * The six app themes by id (0 light, 1 dark, then four colour variants), set on a screen before
 * its views are made.
 */
public final class ThemeApplier {
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Dark, R.style.AppTheme_Ocean,
            R.style.AppTheme_Forest, R.style.AppTheme_Rose, R.style.AppTheme_Sepia};
    /**
     * Must stay parallel to THEMES: entry i names the style at THEMES[i], and index bounds both
     * arrays by THEMES.length.
     */
    private static final int[] NAMES = {R.string.theme_light, R.string.theme_dark, R.string.theme_ocean,
            R.string.theme_forest, R.string.theme_rose, R.string.theme_sepia};

    private ThemeApplier() {
    }

    private static int index(int mode) {
        // Example: mode 3 gives Forest, while mode 7 or -1 falls back to 0, the light theme.
        return mode >= 0 && mode < THEMES.length ? mode : 0;
    }

    public static void applyTheme(Activity activity, int mode) {
        activity.setTheme(THEMES[index(mode)]);
    }

    public static String getThemeNameById(Context context, int mode) {
        return context.getString(NAMES[index(mode)]);
    }
}
