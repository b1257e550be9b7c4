package app.crossword;

import billing.RemoteConfig;

import inject.InstanceProvider;

import android.content.Context;

public final class ServiceFactory implements InstanceProvider {
    private final InstanceProvider contextProvider;
    private final InstanceProvider clientProvider;
    private final InstanceProvider settingsProvider;

    public ServiceFactory(InstanceProvider contextProvider, InstanceProvider clientProvider, InstanceProvider settingsProvider) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.settingsProvider = settingsProvider;
    }

    public static ServiceFactory create(InstanceProvider contextProvider, InstanceProvider clientProvider, InstanceProvider settingsProvider) {
        return new ServiceFactory(contextProvider, clientProvider, settingsProvider);
    }

    @Override
    public GridTheme get() {
        return new GridTheme((Context) contextProvider.get(), (RemoteConfig) clientProvider.get(), (SharedPrefsSettings) settingsProvider.get());
    }
}
