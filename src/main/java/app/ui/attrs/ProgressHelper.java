/*
 * Answers launch-time questions about the player's progress by reading the SharedPrefsSettings
 * held in prefs. The other fields are only stored here. All six fields arrive through
 * ProgressHelperInjector rather than through a constructor.
 */
package app.ui.attrs;

import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.LevelCatalog;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import billing.RemoteConfig;
import com.belmelor.android.crossword.db.CrossDatabase;

import androidx.core.util.Pair;

/**
 * The player's progress as the launch screen reads it: whether this is the first run, how many
 * levels are solved, and the category of the last level played.
 */
public class ProgressHelper {
    /**
     * No field is set in this class, so prefs must be injected before any query method runs;
     * otherwise the call throws NullPointerException.
     */
    SoundPlayer soundPlayer;
    SharedPrefsSettings prefs;
    GamePreferences gamePrefs;
    RemoteConfig remoteConfig;
    CrossDatabase db;
    MobileAdsManager adHelper;

    public boolean isFirstRun() {
        return prefs.isFirstPlay();
    }

    public int solvedCount() {
        return prefs.getSolvedCount();
    }

    /**
     * The category of the last level played; before any, the first category, where the tutorial
     * level is.
     */
    public String lastCategoryId() {
        Pair<String, String> last = prefs.getLastLevel();
        return last != null ? last.first : LevelCatalog.getDefaultCategories().get(0).id;
    }
}
