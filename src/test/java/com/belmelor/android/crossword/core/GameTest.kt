/*
 * Drives a Game over the first easy asset level with a listener that ignores every callback. It
 * checks hints, typed letters, undo and redo against the cells of one word. open loads the level
 * through LevelStorage, builds it for the easy category and wraps it with settings and a sound
 * player, so each test starts from unsolved cells.
 */
package com.belmelor.android.crossword.core

import org.robolectric.RuntimeEnvironment
import app.crossword.LevelStorage
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val prefs = SharedPrefsSettings(app, RemoteConfig())
    private val listener = object : GameListener {
        override fun cellSelected(cell: Cell) {}
        override fun wordSelected(word: Word) {}
        override fun wordSolved(word: Word, hasMore: Boolean) {}
        override fun gameOver(level: Level) {}
    }

    private fun open(): Pair<Level, Game> {
        val data = LevelStorage.loadLevel("1", "easy", null)!!
        val level = Level.buildLevel(data, "easy")
        return level to Game(level, prefs, listener, SoundPlayer(app, prefs))
    }

    /**
     * Each character is passed to onKey as one key press, '_' included.
     */
    private fun type(game: Game, text: String) = text.forEach { game.onKey(it) }

    @Test
    fun hintsRevealAndLockAndUndoRedoRestoreLetters() {
        val (level, game) = open()
        val word = level.words[0]
        game.selectWord(word)
        // hint(true, 2) is expected to reveal and lock the word's first cell and raise hintUsed to
        // 2.
        assertTrue(game.hint(true, 2))
        assertEquals(word.answer[0], word.cells[0].letter)
        assertTrue(word.cells[0].locked)
        assertEquals(2, level.hintUsed)
        // Typing skips the locked first cell, so ZZ lands in cells 1 and 2, and the entered value
        // starts with the answer's first letter followed by ZZ.
        type(game, "ZZ")
        assertEquals(word.answer[0] + "ZZ", word.enteredValue.trimEnd().take(3))
        assertTrue(game.undo())
        assertEquals(null, word.cells[2].letter)
        assertTrue(game.redo())
        assertEquals('Z', word.cells[2].letter)
        // After '_' only the locked hint letter is left, and both typed Z cells are empty again.
        game.onKey('_')
        assertEquals(word.answer[0].toString(), word.enteredValue.trim())
        // hint(false, 3) fills the rest of the word and solves it. Once the word is solved, a
        // further hint returns false.
        assertTrue(game.hint(false, 3))
        assertTrue(word.isSolved)
        assertFalse(game.hint(false, 3))
    }
}
