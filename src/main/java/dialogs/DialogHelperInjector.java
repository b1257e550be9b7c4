/*
 * Provides one static setter for each DialogHelper property, each writing the given value straight
 * into that property. Setter names differ from the fields they fill: setSettings fills prefs,
 * setTheme fills colorOptions, setAnalytics fills analyticsWrapper, and setBilling fills
 * storeHelper.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import billing.BillingManager;
import billing.RemoteConfig;

public final class DialogHelperInjector {
    private DialogHelperInjector() {
    }

    public static void setSettings(DialogHelper instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setTheme(DialogHelper instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setRemoteConfig(DialogHelper instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setAnalytics(DialogHelper instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setBilling(DialogHelper instance, BillingManager value) {
        instance.storeHelper = value;
    }
}
