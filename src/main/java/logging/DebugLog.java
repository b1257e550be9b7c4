/*
 * Static wrappers that pass each message to Timber at the matching priority (debug, info, warning
 * or error), with or without a Throwable. Nothing is written unless a tree has been planted.
 */
package logging;

import timber.log.Timber;

/**
 * The app's log, written through Timber's planted trees.
 */
public final class DebugLog {
    private DebugLog() {
    }

    /**
     * Timber formats the message with args only when args are given, so a message without args may
     * contain a literal percent sign.
     */
    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warning(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warning(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }
}
