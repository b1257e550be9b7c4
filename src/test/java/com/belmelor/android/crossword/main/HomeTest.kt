/*
 * Tests the home screen: a category tab's level list, the daily reward chest and its ad doubling,
 * the continue sheet for the last level played, and the feedback screen. home marks the first play
 * done, builds StartActivity and idles. homeAgain builds it twice with a session added between, so
 * the second opening counts as a later one. levels dismisses the chest dialog if it is shown, then
 * selects a tab and returns its list.
 */
package com.belmelor.android.crossword.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.crossword.reward.RewardChestDialog
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.StartTest
import com.belmelor.android.crossword.awaitExecutor
import com.belmelor.android.crossword.idleMain
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.ui.start.StartActivity
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.google.android.material.tabs.TabLayout
import dialogs.LevelInfoSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartTest.InstalledApp::class)
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = idleMain(20)

    private fun home(): StartActivity {
        app.settings.markFirstPlayDone()
        val home = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        idle()
        return home
    }

    /** A later opening of the home screen, once its counter is up and the day's chest offered. */
    private fun homeAgain(): StartActivity {
        home()
        app.settings.addSession()
        val home = home()
        // The real sleep gives work on other threads time to finish before the looper is idled
        // once more.
        Thread.sleep(600)
        idle()
        return home
    }

    private fun StartActivity.levels(tab: Int): RecyclerView {
        // Any chest dialog is dismissed first, so the tab and list are reached as they are with no
        // dialog open.
        supportFragmentManager.findFragmentByTag("rewardDialog")?.let { (it as RewardChestDialog).dismiss() }
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)!!.select()
        idle()
        return findViewById(android.R.id.list)
    }

    @Test
    fun choosingACategoryListsItsLevelsAndATapOpensOne() {
        val home = home()
        // Tab 1 is the normal category, as the extras of the level it starts show.
        val list = home.levels(1)
        assertTrue(list.adapter!!.itemCount > 0)
        // The row at position 1 must already be bound, since findViewHolderForAdapterPosition
        // returns null for rows that are not.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(home).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals("normal", play.getStringExtra("extras_level_type"))
    }

    @Test
    fun theChestGrantsItsRewardOnceADayAndTheAdDoublesIt() {
        val home = homeAgain()
        val chest = home.supportFragmentManager.findFragmentByTag("rewardDialog") as RewardChestDialog
        // The hints gained by opening the first chest are its reward, and any positive amount
        // passes.
        val before = app.settings.hints
        chest.requireView().findViewById<View>(R.id.chest1Container).performClick()
        idle()
        val reward = app.settings.hints - before
        assertTrue(reward > 0)
        chest.requireView().findViewById<View>(R.id.doubleButton).performClick()
        idle()
        // A second tap on double must pay nothing more. For example, a chest of 2 ends at before +
        // 2 + 3, and a chest of 5 ends at before + 5 + 5.
        chest.requireView().findViewById<View>(R.id.doubleButton).performClick()
        idle()
        // The ad pays at least three hints, whatever the chest gave.
        assertEquals(before + reward + maxOf(3, reward), app.settings.hints)

        // A further opening on the same day must offer no chest.
        assertNull(homeAgain().supportFragmentManager.findFragmentByTag("rewardDialog"))
    }

    @Test
    fun theChestClosedAndTheSuggestionTappedEachOpenOneContinueSheetForTheLastLevel() {
        // A level is played with one letter typed, then left and destroyed, and the executor is
        // drained so the play is saved before the home screen opens.
        val play = Robolectric.buildActivity(PlayActivity::class.java, PlayActivity.newIntent(app, "easy", "2", false)).setup()
        idle()
        play.get().findViewById<NewCustomKeyboardView>(R.id.keyboard).listener!!.onKeyPressed('A')
        play.get().onBackPressed()
        play.pause().stop().destroy()
        awaitExecutor()
        val home = homeAgain()
        fun sheets() = home.supportFragmentManager.fragments.filterIsInstance<LevelInfoSheet>()
        (home.supportFragmentManager.findFragmentByTag("rewardDialog") as RewardChestDialog).dismiss()
        idle()
        // With the chest dismissed, exactly one continue sheet is expected.
        assertEquals(1, sheets().size)
        sheets().single().dismiss()
        idle()
        // The suggestion menu item must bring the sheet back as exactly one fragment, not a second
        // copy.
        shadowOf(home).clickMenuItem(R.id.menu_suggest)
        idle()
        assertEquals(1, sheets().size)
    }

    @Test
    fun feedbackOfFiveCharactersCannotBeSentAndALongerOneIsLoggedAndRewardedOnce() {
        repeat(2) { round ->
            val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup().get()
            val text = feedback.findViewById<EditText>(R.id.feedback_text)
            val send = feedback.findViewById<View>(R.id.send_button)
            text.setText("curto")
            assertFalse(send.isEnabled)
            // The round number makes each message distinct, so the log check finds this round's
            // text.
            text.setText("Faltam níveis difíceis $round")
            val before = app.settings.hints
            send.performClick()
            assertTrue(ShadowLog.getLogs().any { it.msg.contains("Faltam níveis difíceis $round") })
            // Only the first feedback sent adds 15 hints, and the second leaves the count
            // unchanged although it is still logged.
            assertEquals(if (round == 0) before + 15 else before, app.settings.hints)
            assertTrue(feedback.isFinishing)
        }
    }
}
