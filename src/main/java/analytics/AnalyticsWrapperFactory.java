/*
 * Supplies AnalyticsWrapper to the injector. get() pulls the application, settings and theme from
 * their providers and builds a new wrapper on every call, so keeping a single instance is up to
 * whatever wraps this factory. create is a static shortcut to the constructor.
 */
package analytics;

import android.app.Application;

import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsWrapperFactory implements Factory<AnalyticsWrapper> {
  private final Provider<Application> applicationProvider;

  private final Provider<SharedPrefsSettings> settingsProvider;

  private final Provider<GridTheme> themeProvider;


  public AnalyticsWrapperFactory(Provider<Application> applicationProvider, Provider<SharedPrefsSettings> settingsProvider, Provider<GridTheme> themeProvider) {
    this.applicationProvider = applicationProvider;
    this.settingsProvider = settingsProvider;
    this.themeProvider = themeProvider;
  }

  @Override
  public AnalyticsWrapper get() {
    return new AnalyticsWrapper(applicationProvider.get(), settingsProvider.get(), themeProvider.get());
  }

  public static AnalyticsWrapperFactory create(Provider<Application> applicationProvider, Provider<SharedPrefsSettings> settingsProvider, Provider<GridTheme> themeProvider) {
    return new AnalyticsWrapperFactory(applicationProvider, settingsProvider, themeProvider);
  }
}
