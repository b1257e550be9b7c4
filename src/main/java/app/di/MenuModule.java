/*
 * Builds menu handling and two service objects for the DI wiring. provideMenuCallback returns a
 * new anonymous MenuCallback on each call, holding on to the analytics wrapper passed in.
 */
package app.di;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;

import app.crossword.ActivityUtils;
import app.crossword.AdManager;
import app.crossword.GamePreferences;
import app.crossword.RewardedAdManager;
import app.crossword.SharedPrefsSettings;
import app.crossword.StatsData;

import billing.RemoteConfig;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.db.CrossDatabase;

import java.util.Collections;

import main.MenuCallback;

import analytics.AnalyticsWrapper;

public class MenuModule {

    public static AdManager provideAdManager(Context context, AnalyticsWrapper analytics) {
        // The caller gets a RewardedAdManager typed as AdManager, built from the given context and
        // analytics.
        return new RewardedAdManager(context, analytics);
    }

    // Always empty stats; the arguments are not used.
    public static StatsData provideEmptyStats(Context context, CrossDatabase database, SharedPrefsSettings settings) {
        return new StatsData(0,0,0, Collections.emptyMap());
    }

    public MenuCallback provideMenuCallback(AnalyticsWrapper analytics, GamePreferences settings) {
        return new MenuCallback() {
            @Override
            public void onPrepareMenu(Activity activity, Menu menu, RemoteConfig remoteConfig) {

            }

            @Override
            public boolean onMenuItemSelected(Activity activity, int itemId) {
                // Only menu_ads_english is handled: it opens the page, logs the engWords event and
                // returns true. Any other id returns false, meaning the item was not handled here.
                switch (itemId) {
                    case R.id.menu_ads_english:
                        // Opens the store page of the English words app
                        ActivityUtils.openAppPage(activity, "com.example.english.crosswords");
                        analytics.logEvent("engWords");
                        return true;
                }
                return false;
            }
        };
    }

}
