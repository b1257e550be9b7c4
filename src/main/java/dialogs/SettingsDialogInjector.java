/*
 * Static setters that put each shared service into a field of a SettingsDialog, so the fields must
 * be visible from this package. The dialog can use a dependency only after its setter has run. The
 * setter names do not always match the fields: setTheme fills colorOptions, setAdManager fills
 * adHelper and setSettings fills prefs.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;

public final class SettingsDialogInjector {
    private SettingsDialogInjector() {
    }

    public static void setAdManager(SettingsDialog instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setSettings(SettingsDialog instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setTheme(SettingsDialog instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setRemoteConfig(SettingsDialog instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setAnalytics(SettingsDialog instance, AnalyticsWrapper value) {
        instance.analytics = value;
    }
}
