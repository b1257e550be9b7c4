/*
 * Starts the app the way a launcher tap does and checks which screens open on a first run, on a
 * later run and after an upgrade. The top-level idleMain and awaitExecutor helpers are shared with
 * the other test classes. InstalledApp and UpgradedApp are Application subclasses chosen per test
 * through @Config, and their onCreate seeds the settings before the real start runs. launch builds
 * the splash, then builds every screen it started in stack order. It then idles each one and
 * writes a PNG of whatever was laid out.
 */
package com.belmelor.android.crossword

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import app.crossword.MigrationRunner
import app.crossword.SharedPrefsSettings
import com.belmelor.android.crossword.db.DbGenClue
import com.belmelor.android.crossword.main.CategoryListActivity
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.ui.start.StartActivity
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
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
import org.robolectric.annotation.GraphicsMode

/** Lets the main looper run what falls due in the next steps tenths of a second, while background loads finish. */
fun idleMain(steps: Int = 10) = repeat(steps) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    // The real sleep between looper slices gives work on other threads time to finish and post
    // back, so a later slice picks up what they posted.
    Thread.sleep(20)
}

/** Waits until the app's background executor has run everything handed to it so far. */
fun awaitExecutor() {
    val done = CountDownLatch(1)
    App.executor.execute { done.countDown() }
    // await has no timeout, so a task ahead of the marker that never ends hangs the caller.
    // UpgradedApp's held task is one such task until its latch is counted down.
    done.await()
}

/**
 * The program's start: SplashActivity launched as a tap on the icon would, each screen it opens
 * shown in turn and saved as target/start-N-Screen.png. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = StartTest.InstalledApp::class)
class StartTest {
    /** A fresh install: the settings an earlier test left in SharedPrefsSettings' static are dropped. */
    open class InstalledApp : App() {
        /**
         * -1 stands for no stored version, and then onCreate writes nothing, as on a fresh
         * install. A subclass overrides it with the version to seed.
         */
        open val storedVersion = -1

        override fun onCreate() {
            // Reflection sets the static field to null, so the App builds its settings again from
            // this test's preferences. It is done before super.onCreate so the cleared field is in
            // place when the App starts.
            SharedPrefsSettings::class.java.getDeclaredField("defaultPrefs").apply { isAccessible = true }.set(null, null)
            if (storedVersion >= 0) {
                // commit writes synchronously rather than in the background, so the stored version
                // is in place before super.onCreate starts.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("prefs_key_version", storedVersion).commit()
            }
            super.onCreate()
        }
    }

    /** The program as left by an older version; its upgrade steps wait until the test lets them run. */
    class UpgradedApp : InstalledApp() {
        /**
         * Version 20 makes the start run the upgrade steps.
         * startAfterAnUpgradeRunsTheUpgradeStepsOnce expects the version to read 28 once they have
         * run.
         */
        override val storedVersion = 20
        val held = CountDownLatch(1)

        override fun onCreate() {
            // This task is queued before super.onCreate, so it is ahead of anything onCreate hands
            // to the executor. That lets a test write stale data before the upgrade work gets its
            // turn.
            App.executor.execute { held.await() }
            super.onCreate()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun launch(): List<Activity> {
        // This is the package's launcher intent, so SplashActivity receives the same action and
        // category as after a tap on the icon.
        val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup takes the splash through create, start, resume and visible; the screens it starts
        // from there are recorded by the shadow application.
        val screens = mutableListOf<Activity>(Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get())
        // The host hands back the latest start first; the screens are built from the bottom of the stack.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
        for (intent in opened) {
            // Each recorded start is rebuilt as a real activity of the class it names, with the
            // same intent, so extras such as tutor reach it.
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            screens += Robolectric.buildActivity(screen, intent).setup().get()
        }
        // Each screen gets 20 idle slices, two seconds of looper time, before it is drawn, so its
        // loads and posted work have finished.
        screens.forEachIndexed { i, screen ->
            idleMain(20)
            val view = screen.window.decorView
            // A window that was never laid out has width 0 and createBitmap cannot take it, so
            // such a screen is kept in the list but no picture is written.
            if (view.width > 0) {
                val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(picture))
                // The path is relative to the working directory, and i follows stack order, e.g.
                // start-1-StartActivity.png for the home screen.
                File("target/start-$i-${screen.javaClass.simpleName}.png").outputStream().use {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, it)
                }
            }
        }
        return screens
    }

    @Test
    fun firstRunOpensTheTutorialLevelAboveTheCategoryListAndTheHomeScreen() {
        val screens = launch()
        assertEquals(
            listOf(SplashActivity::class.java, StartActivity::class.java, CategoryListActivity::class.java, PlayActivity::class.java),
            screens.map { it.javaClass })
        // The splash finishes itself once it has handed off, so only the screens above it stay.
        assertTrue(screens[0].isFinishing)
        val tutorial = screens[3].intent
        assertTrue(tutorial.getBooleanExtra("tutor", false))
        assertEquals("easy", tutorial.getStringExtra("extras_level_type"))
        assertEquals("1", tutorial.getStringExtra("extras_selected_level"))
        // getLevel checks the level actually loaded from the easy category, not only the extras
        // the intent carried.
        assertEquals("easy", (screens[3] as PlayActivity).getLevel()!!.category)
    }

    @Test
    fun laterRunOpensTheHomeScreenWithTheThreeCategories() {
        // Marking the first play done makes the start skip the tutorial, which leaves only the
        // splash and the home screen.
        app.settings.markFirstPlayDone()
        val screens = launch()
        assertEquals(listOf(SplashActivity::class.java, StartActivity::class.java), screens.map { it.javaClass })
        val tabs = screens[1].findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(3, tabs.tabCount)
    }

    @Test
    @Config(application = StartTest.UpgradedApp::class)
    fun startAfterAnUpgradeRunsTheUpgradeStepsOnce() {
        val upgraded = app as UpgradedApp
        // The database is read while the upgrade steps are still held back by the latch.
        val db = app.appComponent.database
        val stale = DbGenClue("ALFA", "Pista antiga", "pt")
        // This clue is saved before the upgrade runs, and the upgrade's clue sync is expected to
        // remove it.
        db.saveClueForGenerator(stale)
        // Releasing the latch and then draining the executor means the upgrade work queued behind
        // the held task has finished before the checks.
        upgraded.held.countDown()
        awaitExecutor()
        assertNull(db.getGeneratorClue(stale.word, stale.clue, "pt"))
        // More than one pt clue shows that the sync stored its own clues, as well as dropping the
        // stale one.
        assertTrue(db.getCluesCount("pt") > 1)
        assertEquals(28, SharedPrefsSettings.getVersion(-1))
        assertFalse(app.settings.isFirstPlay)

        // With the version already at 28, running the migrations again must leave a re-saved stale
        // clue in place, which shows that the steps run only once.
        db.saveClueForGenerator(stale)
        MigrationRunner(app, app.settings, db).runMigrations()
        assertNotNull(db.getGeneratorClue(stale.word, stale.clue, "pt"))
    }
}
