/*
 * Static setters that write five injected values straight into GeneratorActivity's fields, one per
 * call; reaching them from this package needs those fields public.
 */
package crossword.generator;

import analytics.AnalyticsWrapper;
import app.crossword.GamePreferences;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.generator.GeneratorActivity;

public final class GeneratorActivityInjector {
    private GeneratorActivityInjector() {
    }

    public static void setDatabase(GeneratorActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    /**
     * setSettings fills prefs and setPrefs fills gamePrefs, so the method names follow the value's
     * type, not the field.
     */
    public static void setSettings(GeneratorActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setPrefs(GeneratorActivity instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setAnalytics(GeneratorActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(GeneratorActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
