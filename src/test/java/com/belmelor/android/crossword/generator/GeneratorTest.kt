/*
 * Tests the crossword generator screen from the Generate tap to the level it opens. openGenerator
 * waits for the button to be enabled. generate taps it and idles until the screen either starts an
 * activity or shows a new toast, and it returns the started intent or null. savedLevel reads back
 * the level the generator stored as result in the generator category. The tests check the grid's
 * shape against the stored clues and disable a clue from the play screen. They also choose a clue
 * set, release the upgrade's clue sync, and feed excluded clues through a RemoteConfig.
 */
package com.belmelor.android.crossword.generator

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import app.crossword.LevelStorage
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.StartTest
import com.belmelor.android.crossword.awaitExecutor
import com.belmelor.android.crossword.idleMain
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.play.PlayActivity
import dialogs.ClueDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartTest.InstalledApp::class)
class GeneratorTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val db get() = app.appComponent.database

    private fun idle() = idleMain()

    /** The generator screen as the home screen's entry opens it. */
    private fun openGenerator(): GeneratorActivity {
        // The first play is marked done so the app starts as on a later run, not on the first one,
        // which opens the tutorial.
        app.settings.markFirstPlayDone()
        val screen = Robolectric.buildActivity(GeneratorActivity::class.java, Intent(app, GeneratorActivity::class.java)).setup().get()
        // Generate is enabled once the stats have loaded
        repeat(100) { if (!screen.findViewById<View>(R.id.generate_button).isEnabled) idle() }
        return screen
    }

    /** Taps Generate and waits until the screen either opens the play screen or shows its message. */
    private fun generate(screen: GeneratorActivity): Intent? {
        // This is the toast count before the tap. A higher count later means the screen answered
        // with a message instead of starting play.
        val toasts = ShadowToast.shownToastCount()
        screen.findViewById<View>(R.id.generate_button).performClick()
        // Up to 300 rounds are allowed. peek leaves the start queued, and nextStartedActivity then
        // takes it off, so a later generate on the same screen sees only its own start.
        repeat(300) {
            idle()
            shadowOf(screen).peekNextStartedActivity()?.let { return shadowOf(screen).nextStartedActivity }
            if (ShadowToast.shownToastCount() > toasts) return null
        }
        throw AssertionError("generation did not finish")
    }

    private fun savedLevel(): LevelData = LevelStorage.loadLevelData("result", "generator", null, false)!!

    @Test
    fun generatingBuildsALegalGridFromTheStoredCluesAndPlayOpensIt() {
        val play = generate(openGenerator())!!
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("generator", play.getStringExtra("extras_level_type"))
        assertEquals("result", play.getStringExtra("extras_selected_level"))

        val level = savedLevel()
        // Each word is paired with true for across and false for down, so one loop handles both
        // directions.
        val words = level.across.map { it to true } + level.down.map { it to false }
        assertTrue(words.size > 1)
        // every cell holds one letter; a shared cell is one across word crossing one down word
        val cells = HashMap<Pair<Int, Int>, MutableList<Pair<Char, Boolean>>>()
        for ((w, across) in words) {
            w.word.forEachIndexed { i, c ->
                val x = w.x + if (across) i else 0
                val y = w.y + if (across) 0 else i
                assertTrue(x in 0 until 13 && y in 0 until 13)
                cells.getOrPut(x to y) { ArrayList() }.add(c to across)
            }
        }
        for (list in cells.values) {
            // A cell covered twice must show the same letter from one across word and one down
            // word. Two across words sharing a cell would fail the second check.
            assertTrue(list.size <= 2)
            if (list.size == 2) {
                assertEquals(list[0].first, list[1].first)
                assertTrue(list[0].second != list[1].second)
            }
        }
        for ((w, across) in words) {
            // nothing right before or after a word, and every word crosses another
            val dx = if (across) 1 else 0
            // dy is 1 when dx is 0 and 0 when dx is 1, which gives the step along the word.
            val dy = 1 - dx
            assertFalse(cells.containsKey(w.x - dx to w.y - dy))
            // The cell just past the last letter is at the word's length, e.g. (x+4, y) for a
            // four-letter across word.
            assertFalse(cells.containsKey(w.x + dx * w.word.length to w.y + dy * w.word.length))
            // getValue cannot miss here, because the loop above put every letter of every word in
            // the map.
            assertTrue(w.word.indices.any { i -> cells.getValue(w.x + dx * i to w.y + dy * i).size == 2 })
        }
        // Every placed word must be one of the stored word and clue pairs, with its clue kept in
        // infoRus, and over 300 pairs must be stored.
        val stored = db.allGenClues.map { it.word to it.clue }.toSet()
        assertTrue(stored.size > 300)
        for ((w, _) in words) assertTrue(w.word to w.infoRus in stored)

        val screen = Robolectric.buildActivity(PlayActivity::class.java, play).setup().get()
        idle()
        // Comparing sorted lists matches the answers of the loaded play level with the saved words
        // in any order.
        assertEquals(words.map { it.first.word }.sorted(), screen.getLevel()!!.getWords().map { it.answer }.sorted())
    }

    @Test
    fun aClueDisabledOnThePlayScreenIsLeftOutOfTheNextGrid() {
        val generator = openGenerator()
        val play = Robolectric.buildActivity(PlayActivity::class.java, generate(generator)!!).setup().get()
        idle()
        // The word whose clue is in the clue bar is the selected one, and tapping the bar opens
        // its ClueDialog.
        val word = play.getLevel()!!.getWords().first { it.getClue(null) == play.findViewById<TextView>(R.id.clue_view).text.toString() }
        play.findViewById<View>(R.id.clue_view).performClick()
        idle()
        val dialog = play.supportFragmentManager.fragments.filterIsInstance<ClueDialog>().single()
        // The toggle must be shown for a generated level, and tapping it marks the clue disabled
        // in the generator table.
        val toggle = dialog.dialog!!.findViewById<View>(R.id.toggle_clue)
        assertEquals(View.VISIBLE, toggle.visibility)
        toggle.performClick()
        idle()
        assertTrue(db.getGeneratorClue(word.answer, word.getClue(null), "pt")!!.disabled)

        // Generating again must leave out that word and clue pair, and it must keep the pair
        // disabled rather than re-enable it.
        generate(generator)!!
        assertTrue(savedLevel().let { it.across + it.down }.none { it.word == word.answer && it.infoRus == word.getClue(null) })
        assertTrue(db.getGeneratorClue(word.answer, word.getClue(null), "pt")!!.disabled)
    }

    @Test
    fun aClueSetUnlockedBySolvedLevelsWithTooFewCluesIsReportedAsAFailure() {
        // Solved easy levels 1 to 5 are what make the clue-set spinner appear with an easy entry.
        for (n in 1..5) db.saveScore("easy_$n", 100, 0, 60)
        val screen = openGenerator()
        val sets = screen.findViewById<Spinner>(R.id.spinner_clue_set)
        assertEquals(View.VISIBLE, sets.visibility)
        val labels = (0 until sets.adapter.count).map { sets.adapter.getItem(it) }
        // The entries are all clues first, then the easy set, then ClueImporter's default
        // category.
        assertEquals(listOf("All", "Fácil", ClueImporter.defaultCategory), labels)

        // The easy set holds too few clues for a grid, so generate returns null through the toast
        // branch.
        sets.setSelection(1)
        assertEquals(null, generate(screen))
        assertEquals(screen.getString(R.string.generation_failed), ShadowToast.getTextOfLatestToast())
        // After the failure Generate is enabled again and the stored clues are still there.
        assertTrue(screen.findViewById<View>(R.id.generate_button).isEnabled)
        assertNotNull(db.allGenClues.firstOrNull())
    }

    @Test
    @Config(application = StartTest.UpgradedApp::class)
    fun theUpgradesClueSyncKeepsTheAccentedCluesTheFirstGenerationStored() {
        // The first generation stores clues, some of them with ç, while the upgrade steps are
        // still held back.
        generate(openGenerator())!!
        val stored = db.allGenClues.map { it.word to it.clue }.toSet()
        assertTrue(stored.any { it.second.contains('ç') })

        (app as StartTest.UpgradedApp).held.countDown()
        // Once the held task is released and the executor drained, the upgrade's clue sync has
        // run, and the stored pairs must match the earlier set, accents included.
        awaitExecutor()
        assertEquals(stored, db.allGenClues.map { it.word to it.clue }.toSet())
    }

    @Test
    fun theExcludedCluesGoAtTheNextGeneration() {
        val screen = openGenerator()
        generate(screen)!!
        // The config is swapped in after one generation, so the exclusion is read on the next
        // Generate tap. Its entry joins a word and its clue with " - ".
        screen.remoteConfig = object : RemoteConfig() {
            override fun getExcludedCluesJson() = """{"v":2,"values":["AZUL - Cor do céu limpo"]}"""
        }
        generate(screen)!!
        // The excluded pair must be gone from the generator table as well as from the new grid.
        assertNull(db.getGeneratorClue("AZUL", "Cor do céu limpo", "pt"))
        assertTrue(savedLevel().let { it.across + it.down }.none { it.infoRus == "Cor do céu limpo" })
    }
}
