/*
 * Dagger factory that joins a context provider and a settings provider to the SoundPlayer
 * constructor. The constructor and the static create method do the same thing: they store both
 * providers without calling them.
 */
package app.crossword;

import dagger.internal.Factory;

import javax.inject.Provider;

import android.content.Context;

/**
 * get() builds a new SoundPlayer on every call, with context and settings
 * fetched from their providers at that moment. No instance is cached here.
 */
public final class SoundPlayerFactory implements Factory<SoundPlayer> {

    private final Provider<Context> contextProvider;
    private final Provider<SharedPrefsSettings> prefsProvider;

    public SoundPlayerFactory(Provider<Context> contextProvider, Provider<SharedPrefsSettings> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public SoundPlayer get() {
        // Context comes first, then the settings, in the order SoundPlayer's constructor takes
        // them.
        return new SoundPlayer(contextProvider.get(), prefsProvider.get());
    }

    public static SoundPlayerFactory create(Provider<Context> contextProvider, Provider<SharedPrefsSettings> prefsProvider) {
        return new SoundPlayerFactory(contextProvider, prefsProvider);
    }
}
