/*
 * Robolectric tests that play the word-guess screen through its own on-screen keys and menu, then
 * check the game state, stored statistics, key backgrounds and dialogs. The open helper builds
 * WordleActivity with a plain intent and drains the main looper. The screen's private game, read
 * by reflection, gives the hidden answer and grid, so guesses can be made from them. The
 * dictionary is loaded once per test instance and sorted, so picks from it do not depend on load
 * order. The App's settings and database are shared by every screen a test opens, and the help and
 * recreation tests rely on that.
 */
package com.belmelor.android.crossword.wordle

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.crossword.LevelLoader
import app.game.crossword.CrosswordGame
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.StartTest
import com.belmelor.android.crossword.idleMain
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.view.GridWordleView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartTest.InstalledApp::class)
class WordleTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = idleMain()

    /** The word-guess screen as the home screen's entry opens it. */
    private fun open(): ActivityController<WordleActivity> {
        // Each call builds a new activity; a second call in the same test sees the settings the
        // first one left.
        val wordle = Robolectric.buildActivity(WordleActivity::class.java, Intent(app, WordleActivity::class.java)).setup()
        idle()
        return wordle
    }

    /** The accepted words, as the screen reads them. */
    private val dictionary by lazy { LevelLoader.loadWordPool(app, app.appComponent.database).first.sorted() }

    /**
     * The getter reads the field anew on every use, so after recreate it returns the new
     * activity's game.
     */
    private val WordleActivity.game
        get() = WordleActivity::class.java.getDeclaredField("game").apply { isAccessible = true }.get(this) as CrosswordGame

    /** Types on the screen's keyboard; '$' is its Enter key and ' ' its erase key. */
    private fun WordleActivity.type(text: String) {
        val keyboard = findViewById<ViewGroup>(R.id.keyboard)
        // Each character clicks the first direct child of the keyboard whose tag equals it; a
        // character with no such key makes first() throw NoSuchElementException. Nested views are
        // not searched.
        text.forEach { c -> (0 until keyboard.childCount).map { keyboard.getChildAt(it) }.first { it.tag == c }.performClick() }
        idle()
    }

    private fun WordleActivity.keyBackground(c: Char): Int {
        val keyboard = findViewById<ViewGroup>(R.id.keyboard)
        val key = (0 until keyboard.childCount).map { keyboard.getChildAt(it) }.first { it.tag == c }
        // createdFromResId is the drawable resource the background was inflated from, so key
        // states are compared as resource ids.
        return shadowOf(key.background).createdFromResId
    }

    /**
     * The latest AlertDialog from any screen; the help test compares these by identity.
     */
    private fun endDialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theAnswerWinsIsStoredAndSharedAsAGreenRowThenOkStartsANewGame() {
        val wordle = open().get()
        val answer = wordle.game.word
        // The answer followed by Enter wins on the first row, which distribution[0] counts.
        wordle.type("$answer$")

        val stats = app.appComponent.database.loadStats()
        assertEquals(1, stats.gamesWon)
        assertEquals(1, stats.distribution[0])
        val dialog = endDialog()
        assertEquals(wordle.getString(R.string.result_win), dialog.text(R.id.resultText))
        assertTrue(dialog.text(R.id.answerText).endsWith(answer))

        dialog.findViewById<View>(R.id.shareButton).performClick()
        // Share goes through a chooser; the share intent itself is the chooser's EXTRA_INTENT.
        val shared = shadowOf(wordle).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text must hold the escaped character five times in a row, one for each cell of the
        // winning row.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\ud83d\udfe9".repeat(5)))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // OK starts a new WordleActivity and finishes this one.
        assertEquals(WordleActivity::class.java.name, shadowOf(wordle).nextStartedActivity.component!!.className)
        assertTrue(wordle.isFinishing)
    }

    @Test
    fun aWrongGuessColoursARepeatedLetterOnlyAsOftenAsTheAnswerHoldsIt() {
        val wordle = open().get()
        val answer = wordle.game.word
        // A word with one letter twice that the answer holds once.
        val (guess, twice) = dictionary.mapNotNull { g ->
            g.groupBy { it }.filterValues { it.size == 2 }.keys.singleOrNull()?.takeIf { c -> answer.count { it == c } == 1 }?.let { g to it }
        }.first()
        // The guess is the first word in sorted order that holds exactly one letter twice while
        // the answer holds that letter once; words with no doubled letter, or several, are
        // skipped, and first() fails if none exists.
        wordle.type("$guess$")

        // The copy in place is green; otherwise the first copy is yellow. The other copy is grey.
        val inPlace = guess.indices.any { guess[it] == twice && answer[it] == twice }
        // If one copy sits where the answer has the letter, that copy is green and none is yellow,
        // since -1 matches no index. Otherwise the earlier copy is yellow.
        val yellow = if (inPlace) -1 else guess.indexOf(twice)
        val expected = guess.indices.map {
            when {
                guess[it] == answer[it] -> CellState.w_correct
                it == yellow -> CellState.w_used
                // The other copy, and every letter missing from the answer, must be grey. For a
                // guess ABCAD against an answer with its one A at index 3, index 3 is green and
                // index 0 grey. Cells left null are other matches and are not checked.
                guess[it] == twice || guess[it] !in answer -> CellState.w_unused
                else -> null
            }
        }
        val states = wordle.game.grid[0].map { it!!.state }
        guess.indices.filter { expected[it] != null }.forEach { assertEquals(expected[it], states[it]) }
        // The doubled letter's key takes wordle_good_button when a copy was in place, otherwise
        // wordle_normal_button; every key for a letter missing from the answer takes
        // wordle_bad_button.
        val key = if (inPlace) R.drawable.wordle_good_button else R.drawable.wordle_normal_button
        assertEquals(key, wordle.keyBackground(twice))
        guess.filter { it !in answer }.forEach { assertEquals(R.drawable.wordle_bad_button, wordle.keyBackground(it)) }
        // A valid wrong guess uses exactly one try.
        assertEquals(1, wordle.game.currentRow)
    }

    @Test
    fun aWordNotInTheListIsRefusedWithoutUsingATry() {
        val wordle = open().get()
        val answer = wordle.game.word
        // The test takes ZZZZZ to be missing from the pool. It must show the toast, keep the row
        // at 0 and leave Z's key untouched.
        wordle.type("ZZZZZ$")
        assertEquals(wordle.getString(R.string.wordle_not_in_list), ShadowToast.getTextOfLatestToast())
        assertEquals(0, wordle.game.currentRow)
        assertEquals(R.drawable.wordle_button, wordle.keyBackground('Z'))

        // Five erase keys clear the rejected letters. The first-try win that follows proves the
        // rejected word cost no try.
        wordle.type("     $answer$")
        assertEquals(1, app.appComponent.database.loadStats().distribution[0])
    }

    @Test
    fun sixWrongGuessesLoseAndShowTheAnswer() {
        val wordle = open().get()
        val answer = wordle.game.word
        // Six distinct wrong words from the pool fill every row and lose.
        dictionary.filter { it != answer }.take(6).forEach { wordle.type("$it$") }

        val dialog = endDialog()
        assertEquals(wordle.getString(R.string.result_lose), dialog.text(R.id.resultText))
        assertTrue(dialog.text(R.id.answerText).endsWith(answer))
        val stats = app.appComponent.database.loadStats()
        assertEquals(1, stats.gamesPlayed)
        assertEquals(0, stats.gamesWon)
    }

    @Test
    fun aRevealedLetterCostsItsPriceInHints() {
        val wordle = open().get()
        val hints = app.settings.hints
        // The hints item is an action view, so its view is clicked rather than the menu item.
        wordle.findViewById<Toolbar>(R.id.wordleToolbar).menu.findItem(R.id.menuHints).actionView!!.performClick()
        idle()
        val hintDialog = wordle.supportFragmentManager.fragments.filterIsInstance<dialogs.HintDialogFragment>().single()
        hintDialog.requireView().findViewById<View>(R.id.reveal_hint_button).performClick()
        idle()
        // Hints drop by letterPrice, and the answer's first letter appears in the first cell of
        // row 0.
        assertEquals(hints - RemoteConfig().letterPrice(), app.settings.hints)
        assertEquals(wordle.game.word[0], wordle.game.grid[0][0]!!.letter)
    }

    @Test
    fun theHelpShowsItsSampleRowsOnceByItselfThenFromTheMenu() {
        open()
        val help = endDialog()
        listOf(R.id.example_grid1, R.id.example_grid2, R.id.example_grid3).forEach {
            assertTrue(help.findViewById<View>(it).isShown)
        }
        val again = open().get()
        // The second open shows no help of its own, since the latest dialog is still the first
        // one. Only the menu's help item then shows a new one.
        assertTrue(help === endDialog())
        shadowOf(again).clickMenuItem(R.id.menuItemHelp)
        assertTrue(help !== endDialog() && endDialog().findViewById<View>(R.id.example_grid3).isShown)
    }

    @Test
    fun aSampleRowSetOnAGridAlreadyLaidOutIsDrawnAlone() {
        val wordle = open().get()
        val grid = wordle.findViewById<GridWordleView>(R.id.grid_view)
        grid.setCustomGrid(arrayOf(wordle.game.grid[0]))
        // The test has no assertion; it passes as long as drawing a one-row sample grid on a
        // bitmap the grid's size does not throw.
        grid.draw(Canvas(Bitmap.createBitmap(grid.width, grid.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun theStatsDialogCountsTheStoredGamesAndResetsThem() {
        val db = app.appComponent.database
        // Three wins on tries 2, 4 and 4 give 3 played, 3 won, 100 percent and a streak of 3. The
        // distribution keeps one bar per try, 6 in all.
        db.insertWordleResult("CARTA", 2, true)
        db.insertWordleResult("PEDRA", 4, true)
        db.insertWordleResult("TERRA", 4, true)
        val wordle = open().get()
        shadowOf(wordle).clickMenuItem(R.id.menuItemStats)
        idle()
        val view = wordle.supportFragmentManager.fragments.filterIsInstance<WordleStatsDialog>().single().requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals("3", text(R.id.statistics_games_played))
        assertEquals("3", text(R.id.statistics_games_won))
        assertEquals("100", text(R.id.statistics_wins_percent))
        assertEquals("#4", text(R.id.statistics_max_length))
        assertEquals("3", text(R.id.statistics_current_streak))
        assertEquals(6, view.findViewById<ViewGroup>(R.id.statistics_distribution_container).childCount)

        view.findViewById<View>(R.id.dialog_reset_stats).performClick()
        // Reset asks for confirmation in an AlertDialog; after OK the stored games played are 0.
        endDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, db.loadStats().gamesPlayed)
    }

    @Test
    fun theGridColourPickedFromTheSettingsPanelIsKept() {
        val wordle = open().get()
        shadowOf(wordle).clickMenuItem(R.id.menuItemSettings)
        idle()
        val settings = wordle.supportFragmentManager.fragments.filterIsInstance<dialogs.SettingsDialog>().single()
        settings.requireView().findViewById<View>(R.id.btn_grid_color).performClick()
        idle()
        val picker = wordle.supportFragmentManager.fragments.filterIsInstance<ColorPickerDialog>().single()
        (picker.dialog as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The picker is confirmed with its starting colour, and the colour on screen must then
        // equal the stored one.
        assertEquals(wordle.colorOptions.getGridBgColor(wordle), wordle.colorOptions.getStoredGridBgColor())
    }

    @Test
    fun aGameInProgressComesBackAfterRecreation() {
        val controller = open()
        val answer = controller.get().game.word
        val guess = dictionary.first { it != answer }
        // One wrong word is entered, then two of its letters are typed on the next row, so both a
        // finished row and a partial one must survive.
        controller.get().type("$guess$" + guess.take(2))
        val states = controller.get().game.grid[0].map { it!!.state }
        // recreate destroys the activity and builds a new one from its saved state; the game
        // getter then reads the new instance.
        controller.recreate()
        idle()
        val game = controller.get().game
        assertEquals(answer, game.word)
        assertEquals(1, game.currentRow)
        assertEquals(guess, game.grid[0].joinToString("") { it!!.letter.toString() })
        assertEquals(states, game.grid[0].map { it!!.state })
        assertEquals(guess.take(2), game.grid[1].take(2).joinToString("") { it!!.letter.toString() })
    }
}
