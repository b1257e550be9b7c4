package app.crossword;

import billing.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

public final class ServiceFactory implements Factory<GridTheme> {
    private final Provider contextProvider;
    private final Provider clientProvider;
    private final Provider settingsProvider;

    public ServiceFactory(Provider contextProvider, Provider clientProvider, Provider settingsProvider) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ServiceFactory create(Provider contextProvider, Provider clientProvider, Provider settingsProvider) {
        return new ServiceFactory(contextProvider, clientProvider, settingsProvider);
    }

    @Override
    public GridTheme get() {
        return new GridTheme((Context) contextProvider.get(), (RemoteConfig) clientProvider.get(), (SharedPrefsSettings) settingsProvider.get());
    }
}
