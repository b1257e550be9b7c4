/*
 * Static setters that fill StartActivity's ad manager, game preferences, menu callback and level
 * database. The menu callback goes into menuHandler, which the activity can use only once this
 * setter has run.
 */
package start;

import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.ui.start.StartActivity;
import main.MenuCallback;

public final class StartActivityInjector {
    private StartActivityInjector() {
    }

    public static void setAdManager(StartActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setPrefs(StartActivity instance, GamePreferences value) {
        instance.gamePrefs = value;
    }

    public static void setMenuCallback(StartActivity instance, MenuCallback value) {
        instance.menuHandler = value;
    }

    public static void setDatabase(StartActivity instance, CrossDatabase value) {
        instance.db = value;
    }
}
