/*
 * Dagger factory that builds a SharedPrefsSettings from AppModule and a RemoteConfig. Each get()
 * first asks cacheProvider for the RemoteConfig, which in DaggerAppComponent is the shared
 * DoubleCheck instance. It then has the module construct a new settings object, and a null result
 * throws NullPointerException.
 */
package app.di;

import app.crossword.SharedPrefsSettings;

import billing.RemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataManagerFactory implements Factory<SharedPrefsSettings> {
  private final AppModule module;

  private final Provider<RemoteConfig> cacheProvider;

  public DataManagerFactory(AppModule module, Provider<RemoteConfig> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public SharedPrefsSettings get() {
    return provideDataManager(module, cacheProvider.get());
  }

  public static DataManagerFactory create(AppModule module,
      Provider<RemoteConfig> cacheProvider) {
    return new DataManagerFactory(module, cacheProvider);
  }

  public static SharedPrefsSettings provideDataManager(AppModule instance, RemoteConfig cache) {
    return Preconditions.checkNotNull(instance.provideDataManager(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
