package app.crossword;

import billing.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

import analytics.AnalyticsWrapper;

/**
 * get() builds a new AdManager2 on every call and resolves each provider at that
 * moment. Nothing is cached, so each caller gets its own instance.
 */
public final class AdManager2Factory implements Factory<AdManager2> {

    private final Provider<Context> contextProvider;
    private final Provider<AnalyticsWrapper> dbProvider;
    private final Provider<SharedPrefsSettings> settingsProvider;
    private final Provider<RemoteConfig> appProvider;

    public AdManager2Factory(Provider<Context> contextProvider,
                              Provider<AnalyticsWrapper> dbProvider,
                              Provider<SharedPrefsSettings> settingsProvider,
                              Provider<RemoteConfig> appProvider) {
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

    public static AdManager2Factory create(Provider<Context> contextProvider,
                                            Provider<AnalyticsWrapper> dbProvider,
                                            Provider<SharedPrefsSettings> settingsProvider,
                                            Provider<RemoteConfig> appProvider) {
        return new AdManager2Factory(contextProvider, dbProvider, settingsProvider, appProvider);
    }
}
