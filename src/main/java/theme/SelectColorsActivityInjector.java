/*
 * Static setters that fill SelectColorsActivity's fields. The grid theme goes into colorOptions,
 * the remote config into remoteConfig, the settings into prefs and analytics into
 * analyticsWrapper. Each setter writes one field directly.
 */
package theme;

import analytics.AnalyticsWrapper;
import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;
import com.belmelor.android.crossword.theme.SelectColorsActivity;

public final class SelectColorsActivityInjector {
    private SelectColorsActivityInjector() {
    }

    public static void setTheme(SelectColorsActivity instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setRemoteConfig(SelectColorsActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setSettings(SelectColorsActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setAnalytics(SelectColorsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }
}
