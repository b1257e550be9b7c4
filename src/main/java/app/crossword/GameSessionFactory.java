package app.crossword;

import billing.RemoteConfig;

import O4.a_2;

import android.content.Context;

import y1.AnalyticsWrapper;

/**
 * Despite its name, get() builds a new AdManager2 on every call and resolves each provider at that
 * moment. Nothing is cached, so each caller gets its own instance.
 */
public final class GameSessionFactory implements a_2<AdManager2> {

    private final a_2<Context> contextProvider;
    private final a_2<AnalyticsWrapper> dbProvider;
    private final a_2<SharedPrefsSettings> settingsProvider;
    private final a_2<RemoteConfig> appProvider;

    public GameSessionFactory(a_2<Context> contextProvider,
                              a_2<AnalyticsWrapper> dbProvider,
                              a_2<SharedPrefsSettings> settingsProvider,
                              a_2<RemoteConfig> appProvider) {
        this.contextProvider = contextProvider;
        this.dbProvider = dbProvider;
        this.settingsProvider = settingsProvider;
        this.appProvider = appProvider;
    }

    @Override
    public AdManager2 get() {
        // Argument order must match the AdManager2 constructor: context, analytics, settings,
        // config.
        return new AdManager2(contextProvider.get(), dbProvider.get(),
                settingsProvider.get(), appProvider.get());
    }

    public static GameSessionFactory create(a_2<Context> contextProvider,
                                            a_2<AnalyticsWrapper> dbProvider,
                                            a_2<SharedPrefsSettings> settingsProvider,
                                            a_2<RemoteConfig> appProvider) {
        return new GameSessionFactory(contextProvider, dbProvider, settingsProvider, appProvider);
    }
}
