/*
 * Builds a new PlayGamesManager each time get runs, from five providers stored at construction:
 * context, game preferences, the crossword database, settings and promo preferences. The providers
 * are raw, untyped ones, so get casts each value to the type the manager's constructor takes. A
 * provider bound to a value of another type fails at that cast with a ClassCastException, not when
 * the factory is created.
 */
package app.crossword;

import promo.PromoPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

import com.belmelor.android.crossword.db.CrossDatabase;

public final class PlayGamesManagerFactory implements Factory<PlayGamesManager> {
    /**
     * Raw Provider fields: the type of each value is enforced only by the casts in get.
     */
    private final Provider contextProvider;
    private final Provider gamePreferencesProvider;
    private final Provider databaseProvider;
    private final Provider settingsProvider;
    private final Provider promoPrefsProvider;

    public PlayGamesManagerFactory(Provider contextProvider, Provider gamePreferencesProvider, Provider databaseProvider, Provider settingsProvider, Provider promoPrefsProvider) {
        this.contextProvider = contextProvider;
        this.gamePreferencesProvider = gamePreferencesProvider;
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.promoPrefsProvider = promoPrefsProvider;
    }

    public static PlayGamesManagerFactory create(Provider contextProvider, Provider gamePreferencesProvider, Provider databaseProvider, Provider settingsProvider, Provider promoPrefsProvider) {
        return new PlayGamesManagerFactory(contextProvider, gamePreferencesProvider, databaseProvider, settingsProvider, promoPrefsProvider);
    }

    @Override
    public PlayGamesManager get() {
        // Every call resolves all five providers afresh, in the manager constructor's parameter
        // order, and nothing is cached.
        return new PlayGamesManager(
            (Context) contextProvider.get(),
            (GamePreferences) gamePreferencesProvider.get(),
            (CrossDatabase) databaseProvider.get(),
            (SharedPrefsSettings) settingsProvider.get(),
            (PromoPrefs) promoPrefsProvider.get()
        );
    }
}
