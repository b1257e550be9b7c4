/*
 * Static setters that fill a StoreActivity with settings, billing, analytics, remote config, ads
 * and sounds. Field names differ from the setters: BillingManager goes into storeHelper,
 * SoundPlayer into soundHelper, the remote config into remoteConfigManager and ads into adHelper.
 * Each setter writes one field directly.
 */
package store;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.BillingManager;
import billing.RemoteConfig;
import com.belmelor.android.crossword.store.StoreActivity;

public final class StoreActivityInjector {
    private StoreActivityInjector() {
    }

    public static void setSettings(StoreActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setBilling(StoreActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }

    public static void setAnalytics(StoreActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(StoreActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setAdManager(StoreActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setSoundPlayer(StoreActivity instance, SoundPlayer value) {
        instance.soundHelper = value;
    }
}
