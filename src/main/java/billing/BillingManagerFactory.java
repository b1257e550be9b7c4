/*
 * Builds a BillingManager from four providers. Each get() asks every provider again and creates a
 * new manager, so whether callers share one manager depends on how this factory is scoped where it
 * is used.
 */
package billing;

import android.content.Context;

import analytics.AnalyticsWrapper;
import app.crossword.SharedPrefsSettings;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingManagerFactory implements Factory<BillingManager> {
  private final Provider<Context> contextProvider;

  private final Provider<RemoteConfig> remoteConfigProvider;

  private final Provider<AnalyticsWrapper> analyticsProvider;

  private final Provider<SharedPrefsSettings> settingsProvider;

  public BillingManagerFactory(Provider<Context> contextProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<AnalyticsWrapper> analyticsProvider, Provider<SharedPrefsSettings> settingsProvider) {
    this.contextProvider = contextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.analyticsProvider = analyticsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public BillingManager get() {
    // The providers are read in the constructor's argument order: context, remote config,
    // analytics, then settings. The factory keeps no manager between calls.
    return new BillingManager(contextProvider.get(), remoteConfigProvider.get(), analyticsProvider.get(), settingsProvider.get());
  }

  public static BillingManagerFactory create(Provider<Context> contextProvider, Provider<RemoteConfig> remoteConfigProvider,
      Provider<AnalyticsWrapper> analyticsProvider, Provider<SharedPrefsSettings> settingsProvider) {
    // Gives the same result as calling the constructor with the same four providers.
    return new BillingManagerFactory(contextProvider, remoteConfigProvider, analyticsProvider, settingsProvider);
  }
}
