package com.belmelor.android.crossword;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import analytics.AnalyticsWrapper;
import app.crossword.ActivityUtils;
import app.crossword.LevelStorage;
import timber.log.Timber;

public class App extends Application {
    public static AnalyticsWrapper analytics;
    public static final Executor executor = Executors.newSingleThreadExecutor();

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        ActivityUtils.init(this);
        LevelStorage.init(this);
        analytics = new AnalyticsWrapper(this, null, null);
    }
}
