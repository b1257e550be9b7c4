/*
 * Gives the injector a new GamePreferences built from the provided Context on each get(). create
 * wraps the constructor.
 */
package app.crossword;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GamePreferencesFactory implements Factory<GamePreferences> {
  private final Provider<Context> contextProvider;


  public GamePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GamePreferences get() {
    return new GamePreferences(contextProvider.get());
  }

  public static GamePreferencesFactory create(Provider<Context> contextProvider) {
    return new GamePreferencesFactory(contextProvider);
  }
}
