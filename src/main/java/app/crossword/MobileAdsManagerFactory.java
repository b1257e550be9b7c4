/*
 * Supplies MobileAdsManager objects to a Dagger graph by joining four providers (context,
 * analytics, shared-preferences settings and remote config) to one constructor call. The providers
 * are fixed when the factory is built, through either the constructor or the static create method,
 * and nothing is asked of them until get runs.
 */
package app.crossword;

import billing.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

import analytics.AnalyticsWrapper;

/**
 * get() builds a new MobileAdsManager on every call and resolves each provider at that
 * moment. Nothing is cached, so each caller gets its own instance.
 */
public final class MobileAdsManagerFactory implements Factory<MobileAdsManager> {

    /**
     * Stored, not resolved: each provider is asked for its value once per get call, never by the
     * constructor.
     */
    private final Provider<Context> contextProvider;
    private final Provider<AnalyticsWrapper> analyticsProvider;
    private final Provider<SharedPrefsSettings> settingsProvider;
    private final Provider<RemoteConfig> remoteConfigProvider;

    public MobileAdsManagerFactory(Provider<Context> contextProvider,
                                   Provider<AnalyticsWrapper> analyticsProvider,
                                   Provider<SharedPrefsSettings> settingsProvider,
                                   Provider<RemoteConfig> remoteConfigProvider) {
        this.contextProvider = contextProvider;
        this.analyticsProvider = analyticsProvider;
        this.settingsProvider = settingsProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    @Override
    public MobileAdsManager get() {
        // Argument order must match the MobileAdsManager constructor: context, analytics, settings,
        // config.
        return new MobileAdsManager(contextProvider.get(), analyticsProvider.get(),
                settingsProvider.get(), remoteConfigProvider.get());
    }

    /**
     * Same result as calling the constructor directly; it adds no checks and keeps no instance of
     * its own.
     */
    public static MobileAdsManagerFactory create(Provider<Context> contextProvider,
                                                 Provider<AnalyticsWrapper> analyticsProvider,
                                                 Provider<SharedPrefsSettings> settingsProvider,
                                                 Provider<RemoteConfig> remoteConfigProvider) {
        return new MobileAdsManagerFactory(contextProvider, analyticsProvider, settingsProvider,
                remoteConfigProvider);
    }
}
