package app.crossword;

import promo.PromoPrefs;

import inject.InstanceProvider;

import android.content.Context;

import com.belmelor.android.crossword.db.CrossDatabase;

public final class RepositoryFactory implements InstanceProvider {
    private final InstanceProvider contextProvider;
    private final InstanceProvider gameRepositoryProvider;
    private final InstanceProvider databaseProvider;
    private final InstanceProvider settingsProvider;
    private final InstanceProvider billingProvider;

    public RepositoryFactory(InstanceProvider contextProvider, InstanceProvider gameRepositoryProvider, InstanceProvider databaseProvider, InstanceProvider settingsProvider, InstanceProvider billingProvider) {
        this.contextProvider = contextProvider;
        this.gameRepositoryProvider = gameRepositoryProvider;
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.billingProvider = billingProvider;
    }

    public static RepositoryFactory create(InstanceProvider contextProvider, InstanceProvider gameRepositoryProvider, InstanceProvider databaseProvider, InstanceProvider settingsProvider, InstanceProvider billingProvider) {
        return new RepositoryFactory(contextProvider, gameRepositoryProvider, databaseProvider, settingsProvider, billingProvider);
    }

    @Override
    public PlayGamesManager get() {
        return new PlayGamesManager(
            (Context) contextProvider.get(),
            (GameRepository) gameRepositoryProvider.get(),
            (CrossDatabase) databaseProvider.get(),
            (SharedPrefsSettings) settingsProvider.get(),
            (PromoPrefs) billingProvider.get()
        );
    }
}
