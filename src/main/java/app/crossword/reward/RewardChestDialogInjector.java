/*
 * Static setters that write dependencies straight into fields of a RewardChestDialog, one setter
 * per field. Each only assigns, with no null check, so a field stays unset until its setter is
 * called, and the private constructor leaves no instances.
 */
package app.crossword.reward;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;

public final class RewardChestDialogInjector {
    private RewardChestDialogInjector() {
    }

    public static void setSettings(RewardChestDialog instance, SharedPrefsSettings value) {
        instance.preferences = value;
    }

    public static void setAnalytics(RewardChestDialog instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    /**
     * The setter names differ from the fields they fill: the games manager goes into gameHelper,
     * the ad manager into adHelper and the settings into preferences.
     */
    public static void setGamesManager(RewardChestDialog instance, PlayGamesManager value) {
        instance.gameHelper = value;
    }

    public static void setAdManager(RewardChestDialog instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setRemoteConfig(RewardChestDialog instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
