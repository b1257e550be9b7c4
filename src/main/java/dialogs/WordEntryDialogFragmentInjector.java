/*
 * Static setters that fill a WordEntryDialogFragment's fields with the settings, game preferences,
 * remote config, analytics, used promo codes and games manager. Each setter writes one field and
 * nothing else, and the fragment can use a service only after its setter has run. Some names
 * differ from their fields: setSettings fills preferences, setPrefs fills gamePrefs and
 * setGamesManager fills gamesHelper.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import app.crossword.GamePreferences;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;
import promo.PromoPrefs;

public final class WordEntryDialogFragmentInjector {
    private WordEntryDialogFragmentInjector() {
    }

    public static void setSettings(WordEntryDialogFragment instance, SharedPrefsSettings value) {
        instance.preferences = value;
    }

    public static void setPrefs(WordEntryDialogFragment instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setRemoteConfig(WordEntryDialogFragment instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setAnalytics(WordEntryDialogFragment instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setPromoPrefs(WordEntryDialogFragment instance, PromoPrefs value) {
        instance.promoPrefs = value;
    }

    public static void setGamesManager(WordEntryDialogFragment instance, PlayGamesManager value) {
        instance.gamesHelper = value;
    }
}
