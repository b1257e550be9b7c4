/*
 * Static setters that assign six dependencies into a GameActivity's fields: settings, games
 * manager, billing, sound player, analytics and remote config. Each call writes one field and
 * checks nothing, so a null value is stored as given.
 */
package app.crossword.ui;

import analytics.AnalyticsWrapper;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.BillingManager;
import billing.RemoteConfig;

public final class BaseActivityInjector {
    private BaseActivityInjector() {
    }

    public static void setSettings(GameActivity instance, SharedPrefsSettings value) {
        instance.preferences = value;
    }

    public static void setGamesManager(GameActivity instance, PlayGamesManager value) {
        instance.gameHelper = value;
    }

    /**
     * The billing manager lands in the field named storeHelper, and the games manager in
     * gameHelper.
     */
    public static void setBilling(GameActivity instance, BillingManager value) {
        instance.storeHelper = value;
    }

    public static void setSoundPlayer(GameActivity instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setAnalytics(GameActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(GameActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }
}
