/*
 * Exercises the app's database as AppModule provides it, with each test starting from
 * Robolectric's fresh app storage. It covers level scores and unlocks, generator clues and edited
 * clues, and the word-guess results and stats. It also opens a version-1 file written by hand,
 * which proves the migrations keep its rows.
 */
package com.belmelor.android.crossword.db

import android.database.sqlite.SQLiteDatabase
import app.di.AppModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrossDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open() = AppModule(app).provideCrossDatabase()

    @Test
    fun scoresAreSavedAndSummedAndUnlockingKeepsAScore() {
        val db = open()
        db.saveScore("easy_1", 500, 1, 60)
        db.saveScore("normal_2", 300, 0, 90)
        // easy_1 already has a score, while easy_3 has no row yet. Unlocking must keep the first
        // score and create a scoreless row for the second, which brings allLevels to 3.
        db.makeUnlocked("easy_1")
        db.makeUnlocked("easy_3")

        // The total is 800, that is 500 + 300 across categories, while getCategoryScore("easy")
        // counts only easy_1, so it is 500.
        assertEquals(800, db.getTotalScore())
        assertEquals(500, db.getCategoryScore("easy"))
        val first = db.getLevelInfo("easy_1")
        assertEquals(500, first.realScore)
        assertTrue(first.unlocked)
        val third = db.getLevelInfo("easy_3")
        assertNull(third.realScore)
        assertTrue(third.unlocked)
        assertEquals(3, db.allLevels.size)
    }

    @Test
    fun generatorCluesAndEditedCluesComeBackUnchanged() {
        val db = open()
        db.saveClueForGenerator(DbGenClue("CASA", "Lugar onde moramos", "pt").apply { category = "easy" })
        val clue = db.getGeneratorClue("CASA", "Lugar onde moramos", "pt")
        assertEquals("easy", clue.category)
        // A disabled clue is left out of loadCluesForGenerator but still counted by getCluesCount,
        // so the count stays 1 while the load is empty.
        clue.disabled = true
        db.updateGenClue(clue)
        assertEquals(0, db.loadCluesForGenerator("pt").size)
        assertEquals(1, db.getCluesCount("pt"))

        db.editClue("easy", "1", "VACA", "Dá leite")
        assertEquals("Dá leite", db.getEditedCluesByLevel("easy", "1").single().clue)
    }

    @Test
    fun wordGuessStatsCountGamesStreaksAndTriesAndResetKeepsUsedWords() {
        val db = open()
        db.insertWordleResult("FILHA", 3, true)
        db.insertWordleResult("CARRO", 6, false)
        db.insertWordleResult("PORTA", 2, true)
        // the three land in one or two seconds: times in insertion order keep the order meant
        db.openHelper.writableDatabase.execSQL("UPDATE wordle SET time = id")
        // In time order the results are a win in 3, a loss, then a win in 2. The loss breaks the
        // run, so the best streak is 1. The distribution is indexed by tries minus one, which puts
        // 1 at index 2 for three tries and 1 at index 1 for two.
        val stats = db.loadStats()
        assertEquals(3, stats.gamesPlayed)
        assertEquals(2, stats.gamesWon)
        assertEquals(1, stats.bestStreak)
        assertEquals(listOf(0, 1, 1, 0, 0, 0), stats.distribution.toList())

        // The reset clears what the stats count, but the three words stay available to
        // loadUsedWords.
        db.resetWordleStats()
        assertEquals(0, db.loadStats().gamesPlayed)
        assertEquals(3, db.loadUsedWords(10).size)
    }

    @Test
    fun aVersionOneDatabaseOpensAfterTheMigrationsWithItsRows() {
        val file = app.getDatabasePath("app_data.db")
        file.parentFile!!.mkdirs()
        // The tables are created by hand as version 1 had them, with one row each, and the user
        // version is set to 1. Opening the file through AppModule then has to migrate it.
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `level` (`levelName` TEXT NOT NULL, `score` TEXT, `oldScore` TEXT, `hints` INTEGER NOT NULL, `time` INTEGER NOT NULL, `unlocked` INTEGER NOT NULL, PRIMARY KEY(`levelName`))")
            execSQL("CREATE TABLE `gen_clue` (`word` TEXT NOT NULL, `clue` TEXT NOT NULL, `language` TEXT NOT NULL, `category` TEXT, `time` INTEGER NOT NULL, `disabled` INTEGER NOT NULL, PRIMARY KEY(`word`, `clue`, `language`))")
            execSQL("CREATE TABLE `word` (`id` TEXT NOT NULL, `word` TEXT NOT NULL, `clue` TEXT, PRIMARY KEY(`id`, `word`))")
            execSQL("INSERT INTO level VALUES ('easy_2', '420', NULL, 2, 75, 1)")
            execSQL("INSERT INTO gen_clue VALUES ('SOL', 'Estrela', 'pt', 'easy', 0, 0)")
            version = 1
            close()
        }
        val db = open()
        // The score stored as the text '420' comes back as the number 420 after migration.
        assertEquals(420, db.getLevelInfo("easy_2").realScore)
        assertEquals(1, db.getCluesCount("pt"))
        // The version-1 file has no wordle table, so inserting into it shows that the migrations
        // created one.
        db.insertWordleResult("FILHA", 1, true)
        assertEquals(1, db.loadStats().gamesWon)
    }
}
