/*
 * Static setters that write five dependencies directly into PlayPresenter fields; nothing is
 * checked, and a later call overwrites the value.
 */
package app.tour;

import analytics.AnalyticsWrapper;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;
import com.belmelor.android.crossword.play.PlayPresenter;

public final class PlayPresenterInjector {
    /**
     * Never instantiated; only the static setters are used.
     */
    private PlayPresenterInjector() {
    }

    public static void setAnalytics(PlayPresenter instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setSoundPlayer(PlayPresenter instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setSettings(PlayPresenter instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setGamesManager(PlayPresenter instance, PlayGamesManager value) {
        instance.gamesHelper = value;
    }

    /**
     * The RemoteConfig goes into remoteConfigManager, not a field named remoteConfig as in the
     * activity injectors.
     */
    public static void setRemoteConfig(PlayPresenter instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }
}
