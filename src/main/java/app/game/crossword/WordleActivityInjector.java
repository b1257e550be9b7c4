/*
 * Static setters that each write one dependency straight into a field of a WordleActivity. Nothing
 * is checked: a null is stored as given, and a repeated call replaces the earlier value. The
 * fields do not share the setters' names, so each body shows which field is written.
 */
package app.game.crossword;

import analytics.AnalyticsWrapper;
import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.GridTheme;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.wordle.WordleActivity;

public final class WordleActivityInjector {
    /**
     * The private constructor keeps the class from being instantiated; only its static setters are
     * used.
     */
    private WordleActivityInjector() {
    }

    public static void setAnalytics(WordleActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    /**
     * setSettings fills prefs while setPrefs fills gamePrefs; the two take different types, so a
     * swapped argument does not compile.
     */
    public static void setSettings(WordleActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setPrefs(WordleActivity instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setAdManager(WordleActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    /**
     * The GridTheme is stored as colorOptions, the ad manager as adHelper and the games manager as
     * gamesHelper.
     */
    public static void setTheme(WordleActivity instance, GridTheme value) {
        instance.colorOptions = value;
    }

    public static void setDatabase(WordleActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setRemoteConfig(WordleActivity instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setSoundPlayer(WordleActivity instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    public static void setGamesManager(WordleActivity instance, PlayGamesManager value) {
        instance.gamesHelper = value;
    }
}
