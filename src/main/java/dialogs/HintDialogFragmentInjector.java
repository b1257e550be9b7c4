/*
 * Static setters write the settings, ad manager, remote values and games service into a
 * HintDialogFragment's fields. The field names differ from the setter names: setAdManager fills
 * adHelper, setRemoteConfig fills remoteConfigManager, and setGamesManager fills gamesHelper.
 */
package dialogs;

import app.crossword.MobileAdsManager;
import app.crossword.PlayGamesManager;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;

public final class HintDialogFragmentInjector {
    private HintDialogFragmentInjector() {
    }

    public static void setSettings(HintDialogFragment instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setAdManager(HintDialogFragment instance, MobileAdsManager value) {
        instance.adHelper = value;
    }

    public static void setRemoteConfig(HintDialogFragment instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }

    public static void setGamesManager(HintDialogFragment instance, PlayGamesManager value) {
        instance.gamesHelper = value;
    }
}
