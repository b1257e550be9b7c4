package app.crossword;

import O4.a_2;

import android.content.Context;

/**
 * Despite its name, get() builds a new SoundPlayer on every call, with context and settings
 * fetched from their providers at that moment. No instance is cached here.
 */
public final class GameStorageFactory implements a_2<SoundPlayer> {

    private final a_2<Context> contextProvider;
    private final a_2<SharedPrefsSettings> prefsProvider;

    public GameStorageFactory(a_2<Context> contextProvider, a_2<SharedPrefsSettings> prefsProvider) {
        this.contextProvider = contextProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public SoundPlayer get() {
        return new SoundPlayer(contextProvider.get(), prefsProvider.get());
    }

    public static GameStorageFactory create(a_2<Context> contextProvider, a_2<SharedPrefsSettings> prefsProvider) {
        return new GameStorageFactory(contextProvider, prefsProvider);
    }
}
