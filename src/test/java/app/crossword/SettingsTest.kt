package app.crossword

import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Test
    fun settingsAreReadBackUnderTheNamesTheirReadersUse() {
        val prefs = SharedPrefsSettings(app, RemoteConfig())
        prefs.setSound(false)
        assertFalse(SoundPlayer(app, prefs).isSoundEnabled())
        prefs.setTheme(1)
        assertEquals(1, SharedPrefsSettings.getThemeStatic())
        val light = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        ThemeApplier.applyTheme(light, 0)
        val dark = Robolectric.buildActivity(android.app.Activity::class.java).create().get()
        ThemeApplier.applyTheme(dark, SharedPrefsSettings.getThemeStatic())
        assertNotEquals(ActivityUtils.getThemeColor(light, R.attr.gridBg), ActivityUtils.getThemeColor(dark, R.attr.gridBg))
    }

    @Test
    fun theHintBalanceGrowsByARewardAndShrinksByASpentHint() {
        val prefs = SharedPrefsSettings(app, RemoteConfig())
        val seen = prefs.hintsObservable.test()
        val start = prefs.hints
        prefs.addHints(RemoteConfig().levelReward)
        prefs.addHints(-RemoteConfig().letterPrice())
        assertEquals(start + 3 - 1, prefs.hints)
        assertEquals(start + 2, seen.values().last())
    }
}
