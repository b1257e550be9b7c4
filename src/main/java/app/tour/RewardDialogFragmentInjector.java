/*
 * Static setters that store five dependencies straight into a RewardDialogFragment's fields;
 * values are not checked, so a null goes through and a repeated call replaces the earlier value.
 */
package app.tour;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;
import com.belmelor.android.crossword.play.RewardDialogFragment;

public final class RewardDialogFragmentInjector {
    private RewardDialogFragmentInjector() {
    }

    /**
     * SharedPrefsSettings is stored in prefs, as in the activity injectors.
     */
    public static void setSettings(RewardDialogFragment instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setAdManager(RewardDialogFragment instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    /**
     * RemoteConfig is stored in remoteConfigManager.
     */
    public static void setRemoteConfig(RewardDialogFragment instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setAnalytics(RewardDialogFragment instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setSoundPlayer(RewardDialogFragment instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }
}
