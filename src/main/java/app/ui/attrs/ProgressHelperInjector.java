/*
 * Static setters that each write one of ProgressHelper's package-private dependency fields, one
 * call per field. A ProgressHelper can answer queries only after setSettings has run.
 */
package app.ui.attrs;

import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;

public final class ProgressHelperInjector {
    private ProgressHelperInjector() {
    }

    public static void setSoundPlayer(ProgressHelper instance, SoundPlayer value) {
        instance.soundPlayer = value;
    }

    /**
     * Writes the prefs field, which the query methods read.
     */
    public static void setSettings(ProgressHelper instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    /**
     * Despite its name, this fills gamePrefs, not prefs; the GamePreferences and
     * SharedPrefsSettings setters are separate.
     */
    public static void setPrefs(ProgressHelper instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setRemoteConfig(ProgressHelper instance, RemoteConfig value) {
        instance.remoteConfig = value;
    }

    public static void setDatabase(ProgressHelper instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setAdManager(ProgressHelper instance, MobileAdsManager value) {
        instance.adHelper = value;
    }
}
