/*
 * Builds a new GridTheme on each get() from a context, the remote config and the settings. These
 * come from untyped providers and are cast on use, so a provider of the wrong type fails with a
 * ClassCastException only when get() runs. create wraps the constructor.
 */
package app.crossword;

import billing.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

public final class GridThemeFactory implements Factory<GridTheme> {
    private final Provider contextProvider;
    private final Provider remoteConfigProvider;
    private final Provider settingsProvider;

    public GridThemeFactory(Provider contextProvider, Provider remoteConfigProvider, Provider settingsProvider) {
        this.contextProvider = contextProvider;
        this.remoteConfigProvider = remoteConfigProvider;
        this.settingsProvider = settingsProvider;
    }

    public static GridThemeFactory create(Provider contextProvider, Provider remoteConfigProvider, Provider settingsProvider) {
        return new GridThemeFactory(contextProvider, remoteConfigProvider, settingsProvider);
    }

    @Override
    public GridTheme get() {
        return new GridTheme((Context) contextProvider.get(), (RemoteConfig) remoteConfigProvider.get(), (SharedPrefsSettings) settingsProvider.get());
    }
}
