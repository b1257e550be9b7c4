/*
 * Starts the app's shared services in a fixed order. It builds the DI component and injects its
 * own fields, then initialises the helpers that need context and settings, counts a session, and
 * queues the upgrade steps on a one-thread background executor. It also keeps process-wide
 * statics: the analytics wrapper, that executor, and an error stream that replays its latest value
 * to each new subscriber. Screens reach the component through getAppComponent.
 */
package com.belmelor.android.crossword;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import analytics.AnalyticsWrapper;
import app.crossword.ActivityUtils;
import app.crossword.LanguageManager;
import app.crossword.LevelStorage;
import app.crossword.MigrationRunner;
import app.crossword.SharedPrefsSettings;
import app.di.AppInjector;
import app.di.AppModule;
import app.di.DaggerAppComponent;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import timber.log.Timber;

/**
 * Builds the component that every screen is injected from, and starts the app's own services:
 * the log, level storage, the language, and the one-off upgrade steps.
 */
public class App extends Application implements Configuration.Provider {
    /**
     * Set in onCreate from the component, so it is null for any code that runs before that.
     */
    public static AnalyticsWrapper analytics;
    /**
     * A single thread, so queued tasks run one at a time in the order they were submitted.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    private static App instance;
    /**
     * Starts with a default value, so every subscriber receives one value at once and then each
     * later error.
     */
    private static final BehaviorSubject<String> errors = BehaviorSubject.createDefault("");
    /**
     * Filled by injectApp in onCreate; shouldSkipReminders allows for it still being null.
     */
    public SharedPrefsSettings settings;
    private AppInjector component;

    public AppInjector getAppComponent() {
        return component;
    }

    public static void showToast(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static Observable<String> getErrorObservable() {
        // hide() wraps the subject, so callers cannot cast it back and push errors themselves;
        // only setError emits.
        return errors.hide();
    }

    public static void setError(String error) {
        errors.onNext(error);
    }

    /**
     * Reminders are not scheduled again when the player has turned them off.
     */
    public static boolean shouldSkipReminders() {
        // Also true while the app or its settings are not yet set, so reminders are skipped rather
        // than failing before onCreate has finished.
        return instance == null || instance.settings == null || !instance.settings.isNotifications();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so shouldSkipReminders can see the instance while the rest
        // of startup runs.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        // Must come before the lines below, because LanguageManager.init and addSession use the
        // settings field that this injection fills.
        component.injectApp(this);
        analytics = component.getAnalytics();
        ActivityUtils.init(this);
        LevelStorage.init(this);
        LanguageManager.init(this, settings);
        settings.addSession();
        MigrationRunner migrations = new MigrationRunner(this, settings, component.getDatabase());
        // The migrations run off the main thread, after any task already queued, while onCreate
        // returns at once.
        executor.execute(migrations::runMigrations);
    }
}
