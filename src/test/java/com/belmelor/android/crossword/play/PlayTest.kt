/*
 * Tests the play screen on asset levels. It covers solving by typing, the solved dialog, grid
 * fitting, hints and the store, checking letters, editing a clue, saved progress and the tutorial.
 * open builds PlayActivity for a category and level file and then idles. answers reads the level's
 * JSON from the assets and maps each clue text to its word. solve uses that map to find the word
 * selected in the clue bar and type its free letters through the keyboard listener. hintDialog
 * taps the reward target and returns the hint dialog that opens.
 */
package com.belmelor.android.crossword.play

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.crossword.ActivityUtils
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.StartTest
import com.belmelor.android.crossword.awaitExecutor
import com.belmelor.android.crossword.idleMain
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.store.StoreActivity
import com.belmelor.android.crossword.view.GridWordView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import dialogs.HintDialogFragment
import dialogs.WordEntryDialog
import keyboard.HintRectView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
class PlayTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = idleMain()

    /** The play screen as the level list opens it, after the first play is over. */
    private fun open(file: String, firstPlay: Boolean = false, category: String = "easy"): ActivityController<PlayActivity> {
        // When firstPlay is false, the first play is marked done so the level opens without the
        // tutorial.
        if (!firstPlay) app.settings.markFirstPlayDone()
        val intent = PlayActivity.newIntent(app, category, file, false)
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup()
        idle()
        return play
    }

    /** The answers of an asset level by their clue, as a player who knows them reads the clue bar. */
    private fun answers(file: String): Map<String, String> {
        // Across and down words come from words_hor and words_ver. In each entry, desc is the clue
        // and word is the answer.
        val level = JSONObject(ActivityUtils.readAssetFile("levels_easy/$file.json"))
        return listOf("words_hor", "words_ver").flatMap { key ->
            val words = level.getJSONArray(key)
            (0 until words.length()).map { words.getJSONObject(it) }
        }.associate { it.getString("desc") to it.getString("word") }
    }

    private fun PlayActivity.clue() = findViewById<TextView>(R.id.clue_view).text.toString()

    private fun PlayActivity.type(text: String) {
        text.forEach { findViewById<NewCustomKeyboardView>(R.id.keyboard).listener!!.onKeyPressed(it) }
        idle()
    }

    /** Types every answer of the level, as a player who knows them does. */
    private fun PlayActivity.solve(file: String) {
        val answers = answers(file)
        // There is one round per word, and each round types the word shown in the clue bar. The
        // screen is expected to move the selection on after each solve.
        repeat(answers.size) {
            // Letters already fixed by a solved crossing word are skipped, as the player sees them.
            val word = getLevel()!!.getWords().first { it.answer == answers.getValue(clue()) && !it.isSolved }
            // Only unlocked cells are typed. For example, an answer BOLA whose B is locked by a
            // crossing word gets OLA.
            type(word.answer.filterIndexed { i, _ -> !word.cells[i].locked })
        }
        idle()
    }

    private fun PlayActivity.hintDialog(): HintDialogFragment {
        getRewardTarget()!!.performClick()
        idle()
        return supportFragmentManager.fragments.filterIsInstance<HintDialogFragment>().single()
    }

    @Test
    fun typingEveryAnswerSolvesTheLevelAndTheSolvedDialogOpensTheNextOne() {
        val play = open("2").get()
        play.solve("2")
        assertTrue(play.getLevel()!!.isSolved)
        assertNotNull(app.appComponent.database.getLevelInfo("easy_2"))

        val solved = play.supportFragmentManager.findFragmentByTag("solvedDialog") as RewardDialogFragment
        // The share button in the solved dialog starts level 3 after level 2 and finishes this
        // screen.
        solved.requireView().findViewById<View>(R.id.share).performClick()
        idle()
        val next = shadowOf(play).nextStartedActivity
        assertEquals("3", next.getStringExtra("extras_selected_level"))
        assertTrue(play.isFinishing)
    }

    @Test
    fun theSolvedDialogsHintsCollectedStayCollectedAfterRecreation() {
        val play = open("2")
        play.get().solve("2")
        val solved = play.get().supportFragmentManager.findFragmentByTag("solvedDialog") as RewardDialogFragment
        // Tapping continue collects the hints, which leaves lastForward null.
        solved.requireView().findViewById<View>(R.id.continue_count).performClick()
        idle()
        assertNull(app.settings.lastForward)
        // Recreating the screen must not bring the collected reward back as pending.
        play.recreate()
        idle()
        assertNull(app.settings.lastForward)
    }

    @Test
    fun aGridOfTenColumnsFitsInTheView() {
        // Square corners are set before the grid is built, and the drawing offsets are read from
        // the view's private offsetX and originY fields.
        app.settings.setRoundedCorners(false)
        val grid = open("4", category = "hard").get().findViewById<GridWordView>(R.id.gridView)
        fun at(name: String) = GridWordView::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(grid)
        // Ten cells a side, each one pixel apart.
        val span = 10 * (grid.crossDrawer.cellSize + 1) - 1
        // For example, a cell size of 50 spans 10 * 51 - 1 = 509 px, which must fit the width
        // after offsetX and the height after originY.
        assertTrue(at("offsetX") + span <= grid.width && at("originY") + span <= grid.height)
    }

    @Test
    fun aPlayScreenOpenedWithoutALevelClosesItself() {
        // A screen finished in onCreate goes straight to onDestroy.
        val play = Robolectric.buildActivity(PlayActivity::class.java, Intent(app, PlayActivity::class.java)).create()
        assertTrue(play.get().isFinishing)
        // destroy completes the lifecycle that the finished screen was left in.
        play.destroy()
    }

    @Test
    fun aHintDialogWithoutACategoryColourKeepsItsCardColour() {
        val play = open("2").get()
        // The dialog is built with a null category colour, and its card must still have a colour
        // that is not transparent.
        val dialog = HintDialogFragment.newInstance(false, null, false)
        // commitNow adds the dialog synchronously, so its view exists for the check.
        play.supportFragmentManager.beginTransaction().add(dialog, null).commitNow()
        val card = dialog.requireView().findViewById<View>(R.id.cardBackground).background as GradientDrawable
        assertNotEquals(Color.TRANSPARENT, card.color!!.defaultColor)
    }

    @Test
    fun aLetterHintFillsACellForItsPriceAndTooFewHintsOfferTheStore() {
        val play = open("2").get()
        val hints = app.settings.hints
        play.hintDialog().requireView().findViewById<View>(R.id.reveal_hint_button).performClick()
        idle()
        // The expected price comes from a default RemoteConfig.
        assertEquals(hints - RemoteConfig().letterPrice(), app.settings.hints)
        assertTrue(play.getLevel()!!.getWords().any { it.enteredValue.trim().isNotEmpty() })

        // Adding minus the balance brings the hints to 0.
        app.settings.addHints(-app.settings.hints)
        val dialog = play.hintDialog()
        // With 0 hints, revealing shows the not-enough toast, and the store button then starts
        // StoreActivity.
        dialog.requireView().findViewById<View>(R.id.reveal_hint_button).performClick()
        assertEquals(play.getString(R.string.not_enough_hints), ShadowToast.getTextOfLatestToast())
        dialog.requireView().findViewById<View>(R.id.open_store_button).performClick()
        assertEquals(StoreActivity::class.java.name, shadowOf(play).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkMarksAWrongLetterAfterTheConfirmation() {
        val play = open("2").get()
        val answer = answers("2").getValue(play.clue())
        // Any letter other than the answer's first is typed: X, or Y when the answer begins with
        // X.
        play.type(if (answer[0] == 'X') "Y" else "X")
        // Check asks for confirmation first. Its positive button runs the check, which must mark
        // exactly one cell Wrong.
        play.findViewById<View>(R.id.check_btn).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val wrong = play.getLevel()!!.getWords().flatMap { it.cells.toList() }.filter { it.state == CellState.Wrong }
        assertEquals(1, wrong.size)
    }

    @Test
    fun aClueEditedShowsInPlaceAndStaysWithTheLevel() {
        val play = open("2")
        // A long click on the clue bar opens the word entry dialog.
        play.get().findViewById<View>(R.id.clue_view).performLongClick()
        idle()
        val entry = play.get().supportFragmentManager.fragments.filterIsInstance<WordEntryDialog>().single().requireView()
        // save_word_clue is tapped before the new clue is typed and confirmed with OK.
        entry.findViewById<View>(R.id.save_word_clue).performClick()
        entry.findViewById<EditText>(R.id.input_text).setText("Brinquedo redondo")
        entry.findViewById<View>(R.id.btn_ok).performClick()
        idle()
        assertEquals("Brinquedo redondo", play.get().clue())
        // After the screen is destroyed and the executor drained, a new screen on the same level
        // must show the edited clue.
        play.pause().stop().destroy()
        awaitExecutor()
        assertEquals("Brinquedo redondo", open("2").get().clue())
    }

    @Test
    fun progressLeftOnPauseComesBackWhenTheLevelOpensAgain() {
        val first = open("2")
        val answer = answers("2").getValue(first.get().clue())
        // Two letters are typed, then the screen is paused and destroyed, and awaitExecutor waits
        // for the work that pausing hands to the executor.
        first.get().type(answer.substring(0, 2))
        first.pause().stop().destroy()
        awaitExecutor()

        val again = open("2").get()
        // startsWith allows the rest of the word to stay blank.
        assertTrue(again.getLevel()!!.getWords().any { it.enteredValue.startsWith(answer.substring(0, 2)) })
    }

    @Test
    fun theFirstEasyLevelRunsTheTutorialToItsEndWithTheHintDialog() {
        // The tutor extra turns the tutorial on, the same way the first-run start passes it.
        val intent = PlayActivity.newIntent(app, "easy", "1", false).putExtra("tutor", true)
        val play = Robolectric.buildActivity(PlayActivity::class.java, intent).setup().get()
        // The highlight waits for the keyboard's first layout, retried every 300 ms.
        idleMain(30)
        val keys = play.findViewById<ViewGroup>(R.id.keyboard_container)
        // The tutorial's highlight shows as a HintRectView among the keyboard container's
        // children.
        assertTrue((0 until keys.childCount).any { keys.getChildAt(it) is HintRectView })
        // Typing VACA must solve the level's first word.
        play.type("VACA")
        assertTrue(play.getLevel()!!.getWords().first().isSolved)
        // The tour's last step points at the hint button: a tap on it ends the tutorial.
        val anchor = play.getRegionView()!!
        // A down event and an up event at the anchor's centre, in window coordinates, are sent
        // through the decor view, so the tutorial overlay receives them as a real tap.
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            play.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + anchor.width / 2f, at[1] + anchor.height / 2f, 0))
        }
        idle()
        assertNotNull(play.supportFragmentManager.fragments.filterIsInstance<HintDialogFragment>().singleOrNull())
        assertFalse(app.settings.isFirstPlay)
    }
}
