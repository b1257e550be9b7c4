/*
 * Static setters that fill six fields of a SettingsActivity: the settings, grid theme, analytics,
 * games manager, ad manager and level database. The names differ: setSettings fills preferences,
 * setTheme fills colorOptions, setGamesManager fills gamesHelper and setAdManager fills adHelper.
 * Each setter writes its field directly, and the activity can use a service only after its setter
 * has run.
 */
package settings;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.GridTheme;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.settings.SettingsActivity;

public final class SettingsActivityInjector {
    private SettingsActivityInjector() {
    }

    public static void setSettings(SettingsActivity instance, SharedPrefsSettings value) {
        instance.preferences = value;
    }

    public static void setTheme(SettingsActivity instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setAnalytics(SettingsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setGamesManager(SettingsActivity instance, PlayGamesManager value) {
        instance.gamesHelper = value;
    }

    public static void setAdManager(SettingsActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setDatabase(SettingsActivity instance, CrossDatabase value) {
        instance.db = value;
    }
}
