/*
 * A Dagger factory. Each get() builds a new PromoPrefs from the context its provider supplies at
 * that moment, so calls do not share one instance.
 */
package promo;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PromoPrefsFactory implements Factory<PromoPrefs> {
  private final Provider<Context> contextProvider;


  public PromoPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PromoPrefs get() {
    return new PromoPrefs(contextProvider.get());
  }

  public static PromoPrefsFactory create(Provider<Context> contextProvider) {
    return new PromoPrefsFactory(contextProvider);
  }
}
