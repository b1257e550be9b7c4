/*
 * Applies a saved language and theme to every screen built on it, and reacts to app-wide error
 * messages while the screen is visible. attachBaseContext swaps the locale before resources load,
 * applyOverrideConfiguration keeps only the requested uiMode on top of that, and onCreate records
 * the language and theme mode. onResume compares the stored theme with the one read at creation:
 * if they differ it reapplies the theme and schedules a recreate, otherwise it listens to the
 * error stream. The one subscription field holds whichever of the two was started, and onPause
 * disposes it.
 */
package app.crossword.ui

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.crossword.ActivityUtils
import app.crossword.LanguageManager
import app.crossword.LevelCatalog
import app.crossword.SharedPrefsSettings
import app.crossword.ThemeApplier
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Read from LanguageManager in onCreate; subclasses can read it but not change it.
     */
    protected var language: String? = null
        private set

    /**
     * Read in onCreate and compared in onResume to detect a theme change; the value 0 also enables
     * catalog category colours in loadCategoryColor.
     */
    protected var themeMode = 0

    /**
     * Starts empty so onPause can dispose it even before any onResume has replaced it.
     */
    private var subscription: Disposable = Disposables.empty()

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        // keep the requested uiMode, take everything else from the base context
        val uiMode = overrideConfiguration.uiMode
        // setTo copies every field, uiMode included, so the requested uiMode is saved first and
        // restored afterwards.
        overrideConfiguration.setTo(baseContext.resources.configuration)
        overrideConfiguration.uiMode = uiMode
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.d("onConfigurationChanged")
    }

    override fun attachBaseContext(newBase: Context) {
        // A saved language replaces the device's for this screen's resources.
        val savedLanguage = LanguageManager.getSavedLanguage()
        if (ActivityUtils.isNotEmpty(savedLanguage)) {
            // Works on a copy, so the incoming context's configuration is not changed; only the
            // locale differs.
            val config = Configuration(newBase.resources.configuration)
            config.setLocale(Locale(savedLanguage))
            super.attachBaseContext(newBase.createConfigurationContext(config))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate %s", this)
        language = LanguageManager.getLanguage()
        themeMode = SharedPrefsSettings.getThemeStatic()
        ThemeApplier.applyTheme(this@BaseActivity, themeMode)

        // The hardware volume keys control the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.d("onDestroy %s", this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause %s", this)
        // Cancels whichever onResume started: the error listener or a pending recreate.
        subscription.dispose()
    }

    override fun onResume() {
        super.onResume()
        Timber.d("onResume %s", this)
        // theme changed since this activity was created: apply it and recreate
        val mode = SharedPrefsSettings.getThemeStatic()
        if (themeMode != mode) {
            themeMode = mode
            ThemeApplier.applyTheme(this@BaseActivity, mode)
            // A zero-delay timer posts the recreate to the main thread, so it runs after onResume
            // returns instead of inside it; errors from the timer are ignored.
            subscription = Single.timer(0L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Long>() {
                    override fun onSuccess(aLong: Long) {
                        recreateActivity()
                    }

                    override fun onError(e: Throwable) {
                    }
                })
            // The error listener is skipped because the screen is about to be recreated.
            return
        }
        // Only "NO_SPACE_LEFT" shows a toast; any other non-empty message is dropped silently.
        // Each handled message is reset to an empty string, which the filter then ignores.
        subscription = App.getErrorObservable()
            .filter { msg -> msg.isNotEmpty() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { s ->
                Timber.d("thread id %s", Thread.currentThread().id.toString())
                if ("NO_SPACE_LEFT" == s) {
                    Toast.makeText(this@BaseActivity, R.string.out_of_space, Toast.LENGTH_LONG)
                        .show()
                }
                App.setError("")
            }
    }

    override fun onStart() {
        super.onStart()
        Timber.d("onStart %s", this)
    }

    override fun onStop() {
        super.onStop()
        Timber.d("onStop %s", this)
    }

    open fun recreateActivity() {
        recreate()
    }

    /**
     * Uses the catalog colour only when themeMode is 0 and the catalog returns a non-null colour;
     * otherwise it uses the theme's colorCategorial attribute. For example, with themeMode 1 every
     * category gets the theme colour. Any exception falls back to default_category_color.
     */
    fun loadCategoryColor(categoryId: String): Int {
        try {
            val color = if (themeMode == 0) LevelCatalog.getCategoryColor(categoryId) else null
            return color
                ?: ActivityUtils.getThemeColor(this@BaseActivity, R.attr.colorCategorial)
        } catch (e: Exception) {
            Timber.e(e, "loading color")
            return ContextCompat.getColor(this@BaseActivity, R.color.default_category_color)
        }
    }

}
