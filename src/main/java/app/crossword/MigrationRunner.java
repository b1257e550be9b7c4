/*
 * Brings stored data up to version 28 by running registered migrations once per upgrade. A stored
 * version of -1, the default passed to getVersion, is treated as a fresh install and only set to
 * 28, and version 28 runs nothing.
 */
package app.crossword;

import logging.DebugLog;

import android.content.Context;
import android.util.SparseArray;

import com.belmelor.android.crossword.db.CrossDatabase;

public class MigrationRunner {
    private final SparseArray migrations;

    private final SharedPrefsSettings settings;

    public MigrationRunner(Context context, SharedPrefsSettings settings, CrossDatabase db) {
        this.migrations = new ActionRegistry(context, db, settings).getActions();
        this.settings = settings;
    }

    public void runMigrations() {
        int v = SharedPrefsSettings.getVersion(-1);
        if (v == -1) {
            SharedPrefsSettings.setVersion(28);
            return;
        }

        if (28 == v) {
            return;
        }

        DebugLog.debug("migration started");
        // Migrations are keyed by the version they start from: stored version 25 runs entries 25,
        // 26 and 27 in order, and missing keys are skipped.
        for (int i = v; i < 28; i++) {
            MigrationRunner.Migration action = (MigrationRunner.Migration) this.migrations.get(i);
            if (action != null) {
                DebugLog.debug("migration for %d", i);
                action.migrate();
                DebugLog.debug("migration completed: %s", action.getClass().toString());
            }
        }

        SharedPrefsSettings.setVersion(28);

        // Only an install that already had a version above zero is marked as having played before.
        if (v > 0) {
            settings.markFirstPlayDone();
        }
    }

    public interface Migration {
        void migrate();
    }
}
