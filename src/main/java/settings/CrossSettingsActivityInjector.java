/*
 * Puts the settings into CrossSettingsActivity's preferences field and analytics into
 * analyticsWrapper. Each setter writes one field directly.
 */
package settings;

import analytics.AnalyticsWrapper;
import app.crossword.SharedPrefsSettings;
import com.belmelor.android.crossword.settings.CrossSettingsActivity;

public final class CrossSettingsActivityInjector {
    private CrossSettingsActivityInjector() {
    }

    public static void setSettings(CrossSettingsActivity instance, SharedPrefsSettings value) {
        instance.preferences = value;
    }

    public static void setAnalytics(CrossSettingsActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }
}
