package app.di;

import app.crossword.GamePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import main.MenuCallback;

import analytics.AnalyticsWrapper;

/**
 * Holds only the static call that gets a MenuCallback from MenuModule and rejects null. The class
 * is abstract and never instantiated; DaggerAppComponent calls the static method on each
 * StartActivity injection.
 */
public abstract class MenuCallbackFactory implements Factory<MenuCallback> {
  public static MenuCallback provideMenuCallback(MenuModule instance, AnalyticsWrapper analytics,
      GamePreferences settings) {
    return Preconditions.checkNotNull(instance.provideMenuCallback(analytics, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
