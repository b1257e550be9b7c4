/*
 * Robolectric tests that drive the settings, cross-word settings, colour selection, store and
 * Games account screens through their own clicks, then check the stored settings or the play
 * screen they change. The open helper builds an activity, runs its setup and drains the main
 * looper. The follow helper opens the intent the previous screen really started, so each screen is
 * reached through its caller's own intent. The tests share the App's settings and database with
 * every screen they open. Many of them pause and resume the play screen before checking it, since
 * the changed setting is only seen there after that cycle. Private fields of GridWordView are read
 * by reflection to tell a paper background from a plain colour.
 */
package com.belmelor.android.crossword.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.crossword.LanguageManager
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.StartTest
import com.belmelor.android.crossword.idleMain
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.notif.NotificationHelper
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.store.StoreActivity
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.belmelor.android.crossword.view.GridWordView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import com.jaredrummler.android.colorpicker.ColorPanelView
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import dialogs.SettingsDialog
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
import java.util.Locale

/** The settings, grid colours, store and Play Games screens, each opened with the intent its caller builds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartTest.InstalledApp::class)
class ScreensTest {
    /**
     * A getter rather than a stored value, so each use reads the application Robolectric created
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = idleMain()

    /**
     * The intent must name the requested class, so follow fails at once when the caller started
     * some other screen. setup runs create, start, resume and visible, and idle then runs whatever
     * those steps posted.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> {
        assertEquals(type.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(type, intent).setup()
        idle()
        return screen
    }

    /** The screen the given one just started. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>) = open(type, shadowOf(from).nextStartedActivity)

    /**
     * Opens level "2" of the "easy" set, after marking the first play as done in the shared
     * settings.
     */
    private fun play(): ActivityController<PlayActivity> {
        app.settings.markFirstPlayDone()
        return open(PlayActivity::class.java, PlayActivity.newIntent(app, "easy", "2", false))
    }

    /** The play screen's settings dialog, opened by the keyboard's settings key. */
    private fun PlayActivity.settingsDialog(): View {
        findViewById<NewCustomKeyboardView>(R.id.keyboard).listener!!.onKeyPressed('\u03e7')
        idle()
        // single() fails the test when no SettingsDialog is attached, or more than one.
        return supportFragmentManager.fragments.filterIsInstance<SettingsDialog>().single().requireView()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The views of a type under this one, in layout order. */
    private inline fun <reified T : View> View.views(): List<T> = walk(this).filterIsInstance<T>()

    /**
     * Depth-first with each parent before its children, which gives layout order. A group yields
     * itself, then each child's subtree in index order. A plain view yields a list of one.
     */
    private fun walk(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Starts at the window's decor view, so views anywhere in the window are found.
     */
    private inline fun <reified T : View> Activity.views(): List<T> = window.decorView.views()

    private fun PlayActivity.clue() = findViewById<TextView>(R.id.clue_view).text.toString()

    /**
     * Reads GridWordView's private backgroundDrawable; the tests take non-null to mean a paper is
     * drawn behind the grid and null to mean a plain colour.
     */
    private fun PlayActivity.paper(): Any? = GridWordView::class.java.getDeclaredField("backgroundDrawable")
        .apply { isAccessible = true }.get(findViewById(R.id.gridView))

    /**
     * Reads the private backgroundColor field, which the tests compare with palette colours.
     */
    private fun PlayActivity.gridBackground(): Int = GridWordView::class.java.getDeclaredField("backgroundColor")
        .apply { isAccessible = true }.getInt(findViewById(R.id.gridView))

    @Test
    fun keepScreenOnTurnedOffInThePlayScreensSettingsLetsThePlayScreenSleep() {
        val play = play()
        // The play screen starts with FLAG_KEEP_SCREEN_ON set, so the final check sees a real
        // change.
        assertTrue(play.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // The dialog's more-settings button starts SettingsActivity; follow then opens that exact
        // intent.
        play.get().settingsDialog().findViewById<View>(R.id.btn_more_settings).performClick()
        val settings = follow(play.get(), SettingsActivity::class.java).get()
        // Opened from the play screen, the settings screen hides its theme option.
        assertEquals(View.GONE, settings.findViewById<View>(R.id.option_theme).visibility)
        settings.click(R.id.keep_screen_on_row)
        // The flag is checked only after a pause and resume, where the play screen takes up the
        // changed setting.
        play.pause().resume()
        assertEquals(0, play.get().window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun theSystemKeyboardChosenInSettingsHidesThePlayScreensKeyboard() {
        val settings = open(SettingsActivity::class.java).get()
        val row = settings.findViewById<View>(R.id.custom_keyboard_row)
        // isShown plus a positive height proves the row is laid out and visible in the 640dp-high
        // window before it is clicked.
        assertTrue(row.isShown && row.height > 0)
        settings.click(R.id.custom_keyboard_row)
        // A play screen opened after the click hides its own keyboard.
        assertEquals(View.GONE, play().get().findViewById<View>(R.id.keyboard).visibility)
    }

    @Test
    fun aSavedLanguageIsTheLanguageOfTheScreens() {
        val device = Locale.getDefault()
        LanguageManager.setLanguage("pt")
        try {
            val settings = open(SettingsActivity::class.java).get()
            // The language saved by setLanguage must become the first locale in the configuration
            // of a screen opened afterwards.
            assertEquals("pt", settings.resources.configuration.locales[0].language)
        } finally {
            // setLanguage forgot its cached choice; with none saved, the next test starts afresh.
            app.settings.setLocale(null)
            // The JVM default locale is put back as well, so later tests see the device's locale.
            Locale.setDefault(device)
        }
    }

    @Test
    fun aNewThemeRestartsTheSettingsScreenInIt() {
        val settings = open(SettingsActivity::class.java).get()
        settings.click(R.id.theme_row)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        // The theme row shows a list dialog; the test expects item 1 to be the dark theme.
        shadowOf(dialog.listView).performItemClick(1)
        idle()
        // Picking a theme finishes this screen and starts a new SettingsActivity, which names the
        // chosen theme.
        assertTrue(settings.isFinishing)
        val again = follow(settings, SettingsActivity::class.java).get()
        assertEquals(again.getString(R.string.theme_dark), again.findViewById<TextView>(R.id.theme_name).text)
    }

    @Test
    fun remindersAskForThePermissionAndTurnedOffCancelTheScheduledOne() {
        // A reminder is queued while the permission is held. Its schedule time is then moved
        // 120_000 ms, which is two minutes, into the past. The permission is then denied, so the
        // reminders row must ask for it again.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.instance.scheduleReminder(app, app.settings)
        app.settings.setReminderScheduleTime(System.currentTimeMillis() - 120_000)
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val settings = open(SettingsActivity::class.java).get()
        settings.click(R.id.notifications_row)
        val asked = shadowOf(settings).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The result 0 is PackageManager.PERMISSION_GRANTED, handed back to the screen as the
        // system would after the request.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertTrue(settings.findViewById<View>(R.id.notifications_switch).isEnabled)
        // The second click turns reminders off, after which no work tagged notif_work may still be
        // ENQUEUED.
        settings.click(R.id.notifications_row)
        assertFalse(app.settings.isNotifications)
        val queued = WorkManager.getInstance(app).getWorkInfosByTag("notif_work").get().filter { it.state == WorkInfo.State.ENQUEUED }
        assertEquals(0, queued.size)
    }

    @Test
    fun clearingProgressForgetsSolvedLevelsAndResetsTheHints() {
        val db = app.appComponent.database
        // A solved level and five added hints give the reset something to undo.
        db.saveScore("easy_1", 100, 0, 30)
        app.settings.addHints(5)
        open(SettingsActivity::class.java).get().click(R.id.reset_row)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // After the reset the hints read 10 whatever was added, and the Elvis default accepts
        // either a deleted row or one zeroed in place for easy_1.
        assertEquals(10, app.settings.hintsObservable.blockingFirst())
        assertEquals(0, db.getLevelInfo("easy_1")?.realScore ?: 0)
    }

    @Test
    fun jumpToTheNextWordTickedMovesThePlayScreenOnAtAWordsEnd() {
        val settings = open(SettingsActivity::class.java).get()
        settings.click(R.id.cross_settings_row)
        val cross = follow(settings, CrossSettingsActivity::class.java).get()
        cross.click(R.id.row_jump_to_next_word)
        // One click leaves the box checked, so this setting starts off.
        assertTrue(cross.findViewById<CheckBox>(R.id.check_jump_to_next_word).isChecked)

        val play = play().get()
        val clue = play.clue()
        val keys = play.findViewById<NewCustomKeyboardView>(R.id.keyboard).listener!!
        // Finds the word whose clue is shown and types one X per letter of its answer. The letters
        // are wrong; filling the word must still move the clue on.
        play.getLevel()!!.getWords().first { it.getClue(null) == clue }.answer.forEach { keys.onKeyPressed('X') }
        idle()
        assertNotEquals(clue, play.clue())
    }

    @Test
    fun aColourPickedInThePlayScreensSettingsTakesThePlaceOfThePaper() {
        val play = play().get()
        assertNotNull(play.paper())
        play.settingsDialog().findViewById<View>(R.id.btn_grid_color).performClick()
        idle()
        // The grid colour button opens a ColorPickerDialog. Its third ColorPanelView, in layout
        // order, is clicked and confirmed.
        val picker = play.supportFragmentManager.fragments.filterIsInstance<ColorPickerDialog>().single().dialog as AlertDialog
        picker.window!!.decorView.views<ColorPanelView>()[2].performClick()
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The third panel must give palette entry 2, and the paper drawable must be dropped.
        assertEquals(play.colorOptions.getPaletteColors(play)[2], play.gridBackground())
        assertNull(play.paper())
    }

    @Test
    fun aPaperPickedShowsBehindTheGrid() {
        val play = play()
        val colors = open(SelectColorsActivity::class.java).get()
        // SelectColorsActivity is opened on its own, and the fourth cell of its second GridLayout
        // is clicked as a paper.
        colors.views<GridLayout>()[1].getChildAt(3).performClick()
        play.pause().resume()
        idle()
        assertNotNull(play.get().paper())
    }

    @Test
    fun aPaletteColourPickedFromThePlayScreenColoursTheGrid() {
        val play = play()
        // Here btn_clear_level is the button that starts SelectColorsActivity, as the follow below
        // requires.
        play.get().settingsDialog().findViewById<View>(R.id.btn_clear_level).performClick()
        val colors = follow(play.get(), SelectColorsActivity::class.java).get()
        // The third cell of the first GridLayout picks palette entry 2 and finishes the colours
        // screen at once.
        colors.views<GridLayout>()[0].getChildAt(2).performClick()
        assertTrue(colors.isFinishing)
        play.pause().resume()
        idle()
        assertEquals(colors.colorOptions.getPaletteColors(play.get())[2], play.get().gridBackground())
    }

    @Test
    fun aBuyerWatchesTheStoresVideoForItsHints() {
        // Only a buyer is tested; the bottom button's video must add exactly rewardCount hints,
        // read from a new RemoteConfig.
        app.settings.setBuyer(true)
        val hints = app.settings.hints
        val store = open(StoreActivity::class.java).get()
        store.click(R.id.bottom_button)
        assertEquals(hints + RemoteConfig().rewardCount, app.settings.hints)
    }

    @Test
    fun signingInShowsThePlayersCardsAndSigningOutHidesThem() {
        val account = open(GoogleGamesAccountActivity::class.java).get()
        // Once sign-in is clicked the sign-out card shows, and the leaderboards card then starts
        // an activity for a result.
        account.click(R.id.cv_sign_in)
        assertTrue(account.findViewById<View>(R.id.cv_sign_out).isShown)
        account.click(R.id.cv_leaderboards)
        assertNotNull(shadowOf(account).nextStartedActivityForResult)
        account.click(R.id.cv_sign_out)
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.cv_sign_in).visibility)
        // After sign-out the sign-in card is VISIBLE again and the sign-out card is not shown,
        // whether hidden or gone.
        assertFalse(account.findViewById<View>(R.id.cv_sign_out).isShown)
    }
}
