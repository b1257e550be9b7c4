/*
 * Applies the stored theme before AppCompat builds the screen, injects the progress helper from
 * the app component, and then has the subclass send the player on to the next screen straight
 * away.
 */
package base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.crossword.SharedPrefsSettings
import app.crossword.ThemeApplier
import app.ui.attrs.ProgressHelper
import com.belmelor.android.crossword.App

/**
 * A screen without views of its own: it applies the saved theme, then lets the subclass open the
 * next screen from the player's progress.
 */
abstract class ThemedActivity : AppCompatActivity() {
    private val progress = ProgressHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeApplier.applyTheme(this, SharedPrefsSettings.getThemeStatic())
        super.onCreate(savedInstanceState)
        (application as App).appComponent.injectProgressHelper(progress)
        openNextScreen()
    }

    abstract fun openNextScreen()

    /**
     * levelState and progress hand back the same helper instance, which is filled in during
     * onCreate.
     */
    fun levelState(): ProgressHelper = progress

    fun progress(): ProgressHelper = progress
}
