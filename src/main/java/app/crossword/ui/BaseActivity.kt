package app.crossword.ui

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import app.crossword.ActivityUtils
import app.crossword.LanguageManager
import app.crossword.LevelCatalog
import app.crossword.SharedPrefsSettings
import app.crossword.ThemeApplier
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import java.util.concurrent.TimeUnit

/**
 * Base for the app's screens. It captures language and theme at creation, and on resume recreates
 * itself if the saved theme has changed since.
 */
abstract class BaseActivity : androidx.appcompat.app.d_2() {
    protected var language: String? = null
        private set

    protected var themeMode = 0

    private var subscription: s4.c_2 = s4.d_2.b()

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // keep the requested uiMode, take everything else from the base context
        val uiMode = overrideConfiguration.uiMode
        // setTo overwrites every field, uiMode included, so uiMode is read before this call and
        // put back after it.
        overrideConfiguration.setTo(baseContext.resources.configuration)
        overrideConfiguration.uiMode = uiMode
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        G5.a_2.a("onConfigurationChanged")
    }

    override fun attachBaseContext(newBase: Context) {
        LanguageManager.getSavedLanguage()
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        G5.a_2.a("onCreate %s", this)
        // onResume compares against these captured values, and loadCategoryColor uses themeMode 0
        // to choose catalog colors.
        language = LanguageManager.getLanguage()
        themeMode = SharedPrefsSettings.getThemeStatic()
        ThemeApplier.applyTheme(this@BaseActivity, themeMode)

        // Hardware volume keys adjust media volume while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onDestroy() {
        super.onDestroy()
        G5.a_2.a("onDestroy %s", this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves exactly like Back.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        G5.a_2.a("onPause %s", this)
        subscription.d()
    }

    override fun onResume() {
        super.onResume()
        G5.a_2.a("onResume %s", this)
        // theme changed since this activity was created: apply it and recreate
        val mode = SharedPrefsSettings.getThemeStatic()
        if (themeMode != mode) {
            themeMode = mode
            ThemeApplier.applyTheme(this@BaseActivity, mode)
            // Errors from this recreate are ignored by the empty onError, so the activity then
            // stays with the new theme applied but not recreated.
            subscription = p4.r_2.l(0L, TimeUnit.MILLISECONDS).f(r4.a_2.a())
                .k(object : K4.b_2<Long>() {
                    override fun onSuccess(aLong: Long) {
                        recreateActivity()
                    }

                    override fun onError(e: Throwable) {
                    }
                })
            // Returning here skips the error subscription below for an instance that is about to
            // be recreated.
            return
        }
        subscription = App.getErrorObservable()
            .o { msg -> msg.isNotEmpty() }
            .t(r4.a_2.a())
            .v { s ->
                G5.a_2.a("thread id %s", Thread.currentThread().id.toString())
                // Only NO_SPACE_LEFT produces a message; any other non-empty error is just
                // cleared.
                if ("NO_SPACE_LEFT" == s) {
                    Toast.makeText(this@BaseActivity, R.string.out_of_space, Toast.LENGTH_LONG)
                        .show()
                }
                // An empty string fails the isNotEmpty check above, so a handled error is not
                // acted on again.
                App.setError("")
            }
    }

    override fun onStart() {
        super.onStart()
        G5.a_2.a("onStart %s", this)
    }

    override fun onStop() {
        super.onStop()
        G5.a_2.a("onStop %s", this)
    }

    open fun recreateActivity() {
        recreate()
    }

    /**
     * With themeMode 0 the catalog's category color is used. Other modes, or a null catalog color,
     * fall back to the theme's colorCategorial attribute. Any exception gives
     * default_category_color.
     */
    fun loadCategoryColor(categoryId: String): Int {
        try {
            val color = if (themeMode == 0) LevelCatalog.getCategoryColor(categoryId) else null
            return color
                ?: ActivityUtils.resolveColorAttr(this@BaseActivity, R.attr.colorCategorial)
        } catch (e: Exception) {
            G5.a_2.f(e, "loading color")
            return androidx.core.content.a_2.c(this@BaseActivity, R.color.default_category_color)
        }
    }

}
