/*
 * Reads and writes game flags in two stores. The private game_prefs file holds cloud save and the
 * word-guess help flag. The default shared preferences hold K_BUYER, which decides premium and so
 * whether ads are enabled. Writes use apply, so they return at once and are saved in the
 * background.
 */
package app.crossword;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Game-wide switches kept apart from the settings: cloud save, the word-guess help, and the
 * premium state, which is the buyer flag that a completed purchase sets.
 */
public class GamePreferences {
    private final SharedPreferences prefs;
    private final SharedPreferences settings;

    public GamePreferences(Context context) {
        prefs = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPremium() {
        return settings.getBoolean("K_BUYER", false);
    }

    public boolean isAdsEnabled() {
        return !isPremium();
    }

    public boolean isStatsEnabled() {
        return false;
    }

    public boolean isCloudSaveEnabled() {
        return prefs.getBoolean("cloud_save", false);
    }

    public void setCloudSaveEnabled(boolean enabled) {
        prefs.edit().putBoolean("cloud_save", enabled).apply();
    }

    public boolean shouldShowWordleHelp() {
        return !prefs.getBoolean("wordle_help_shown", false);
    }

    public void setWordleHelpShown() {
        prefs.edit().putBoolean("wordle_help_shown", true).apply();
    }
}
