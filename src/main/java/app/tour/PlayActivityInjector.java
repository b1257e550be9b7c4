/*
 * Static setters that store eight dependencies straight into PlayActivity fields, without checks,
 * so a null is stored as given and a repeated call replaces the earlier value.
 */
package app.tour;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import billing.BillingManager;
import billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.play.PlayActivity;

/**
 * The private constructor keeps the class from being instantiated.
 */
public final class PlayActivityInjector {
    private PlayActivityInjector() {
    }

    public static void setAnalytics(PlayActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    /**
     * setSettings fills prefs and setPrefs fills gamePreferences; their types differ, so a swapped
     * argument does not compile.
     */
    public static void setSettings(PlayActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setPrefs(PlayActivity instance, GamePreferences value) {
        instance.gamePreferences = value;
    }

    public static void setAdManager(PlayActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setTheme(PlayActivity instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setDatabase(PlayActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setRemoteConfig(PlayActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    /**
     * The BillingManager is stored in the field storeHelper.
     */
    public static void setBilling(PlayActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }
}
