/*
 * Builds a fixed table of migration steps keyed by the integers 5, 15 and 21, and getActions hands
 * out that same SparseArray rather than a copy. Each step's migrate is marked for a worker thread.
 * Keys 15 and 21 import clues from the "solved.anim" asset into the database, and key 5 swaps two
 * easy levels along with their scores.
 */
package app.crossword

import android.content.Context
import android.util.SparseArray
import androidx.annotation.WorkerThread
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.generator.ClueImporter

class ActionRegistry(
    ctx: Context,
    db: CrossDatabase,
    prefs: SharedPrefsSettings
) {
    private val actions = SparseArray<MigrationRunner.Migration>()

    init {
        actions.put(5, RenameScoresAction(ctx, db))
        actions.put(15, SolvedAnimAction(ctx, db))
        actions.put(21, SolvedAnimAltAction(ctx, db))
    }

    fun getActions(): SparseArray<MigrationRunner.Migration> = actions

    private class SolvedAnimAction(
        private val ctx: Context,
        private val db: CrossDatabase
    ) : MigrationRunner.Migration {
        @WorkerThread
        override fun migrate() {
            ClueImporter.importCluesFromAssets(ctx, db, "solved.anim")
        }
    }

    private class SolvedAnimAltAction(
        private val ctx: Context,
        private val db: CrossDatabase
    ) : MigrationRunner.Migration {
        @WorkerThread
        override fun migrate() {
            ClueImporter.importCluesFromAssets(ctx, db, "solved.anim")
        }
    }

    private class RenameScoresAction(
        private val ctx: Context,
        private val db: CrossDatabase
    ) : MigrationRunner.Migration {
        @WorkerThread
        override fun migrate() {
            LevelStorage.deleteLevelFile("18", "hard")
            // Easy levels 2 and 4 swap through the temporary name 2_4, and each score key is
            // renamed right after its file, so every score stays with its level. Moving 4 onto 2
            // first would overwrite level 2. Only the first move's result decides whether the rest
            // runs.
            val renamed = LevelStorage.moveLevel(ctx, "2", "easy", "2_4")
            if (renamed) {
                db.renameScore("easy_2", "easy_2_4")
                LevelStorage.moveLevel(ctx, "4", "easy", "2")
                db.renameScore("easy_4", "easy_2")
                LevelStorage.moveLevel(ctx, "2_4", "easy", "4")
                db.renameScore("easy_2_4", "easy_4")
            }
        }
    }
}
