package app.crossword;

import promo.PromoPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

import com.belmelor.android.crossword.db.CrossDatabase;

public final class RepositoryFactory implements Factory<PlayGamesManager> {
    private final Provider contextProvider;
    private final Provider gameRepositoryProvider;
    private final Provider databaseProvider;
    private final Provider settingsProvider;
    private final Provider billingProvider;

    public RepositoryFactory(Provider contextProvider, Provider gameRepositoryProvider, Provider databaseProvider, Provider settingsProvider, Provider billingProvider) {
        this.contextProvider = contextProvider;
        this.gameRepositoryProvider = gameRepositoryProvider;
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.billingProvider = billingProvider;
    }

    public static RepositoryFactory create(Provider contextProvider, Provider gameRepositoryProvider, Provider databaseProvider, Provider settingsProvider, Provider billingProvider) {
        return new RepositoryFactory(contextProvider, gameRepositoryProvider, databaseProvider, settingsProvider, billingProvider);
    }

    @Override
    public PlayGamesManager get() {
        return new PlayGamesManager(
            (Context) contextProvider.get(),
            (GamePreferences) gameRepositoryProvider.get(),
            (CrossDatabase) databaseProvider.get(),
            (SharedPrefsSettings) settingsProvider.get(),
            (PromoPrefs) billingProvider.get()
        );
    }
}
