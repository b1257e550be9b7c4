/*
 * Static setters that fill StartActivity's ad manager, game preferences, level database and games
 * manager, whatever the class name suggests. The field names differ from the setters: adHelper,
 * gamePrefs, db and gameHelper. A StartActivity field is usable only after its setter has run.
 */
package main;

import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.PlayGamesManager;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.ui.start.StartActivity;

public final class MainActivityInjector {
    private MainActivityInjector() {
    }

    public static void setAdManager(StartActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setPrefs(StartActivity instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setDatabase(StartActivity instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setGamesManager(StartActivity instance, PlayGamesManager value) {
        instance.gameHelper = value;
    }
}
