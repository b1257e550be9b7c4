package com.belmelor.android.crossword;

import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import analytics.AnalyticsWrapper;
import app.crossword.ActivityUtils;
import app.crossword.LevelStorage;
import timber.log.Timber;

public class App extends Application {
    public static AnalyticsWrapper analytics;
    public static final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        ActivityUtils.init(this);
        LevelStorage.init(this);
        analytics = new AnalyticsWrapper(this);
    }
}
