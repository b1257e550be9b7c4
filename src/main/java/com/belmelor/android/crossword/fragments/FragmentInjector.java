/*
 * Static setters, one per collaborator, that write SelectLevelFragment's six package-private
 * dependency fields. Each one only assigns the value, with no null check. Sharing the fragment's
 * package is what lets these setters reach fields that are not public. Because the class is
 * abstract and has only static members, it is never instantiated.
 */
package com.belmelor.android.crossword.fragments;

import com.belmelor.android.crossword.db.CrossDatabase;

import analytics.AnalyticsWrapper;
import billing.RemoteConfig;
import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.SharedPrefsSettings;

/**
 * Fills the package-private fields of SelectLevelFragment. settings is already read in onCreate
 * when the adapter is built, so injection must finish before that.
 */
public abstract class FragmentInjector {

    public static void setAdManager(SelectLevelFragment fragment, MobileAdsManager ads) {
        fragment.adManager = ads;
    }

    public static void setAnalytics(SelectLevelFragment fragment, AnalyticsWrapper analytics) {
        fragment.analytics = analytics;
    }

    public static void setDatabase(SelectLevelFragment fragment, CrossDatabase database) {
        fragment.database = database;
    }

    public static void setGamePref(SelectLevelFragment fragment, GamePreferences gamePreferences) {
        fragment.gamePref = gamePreferences;
    }

    public static void setSettings(SelectLevelFragment levelFragment, SharedPrefsSettings settings) {
        levelFragment.settings = settings;
    }

    public static void setRemoteConfig(SelectLevelFragment levelFragment, RemoteConfig remoteConfig) {
        levelFragment.remoteConfig = remoteConfig;
    }
}
