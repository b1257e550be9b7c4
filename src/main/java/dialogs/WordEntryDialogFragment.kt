/*
 * Runs a promo-code entry dialog. The trimmed text is checked first against codes already redeemed
 * and then against the remote-config list. A match credits that code's hints, marks it used, logs
 * it and dismisses the dialog. Empty input only blinks the field, while a used or unknown code
 * blinks it and also shows a toast.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.crossword.GamePreferences
import app.crossword.PlayGamesManager
import app.crossword.SharedPrefsSettings
import billing.RemoteConfig
import promo.PromoPrefs
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import analytics.AnalyticsWrapper

class WordEntryDialogFragment : DialogFragment() {
    private var blinkAnimation: Animation? = null

    lateinit var preferences: SharedPrefsSettings
    lateinit var gamePrefs: GamePreferences
    lateinit var remoteConfig: RemoteConfig
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var promoPrefs: PromoPrefs
    lateinit var gamesHelper: PlayGamesManager

    /**
     * Dismissing on stop means the dialog does not come back after the screen has gone into the
     * background.
     */
    override fun onStop() {
        super.onStop()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this.context?.applicationContext as App
        // Injection fills the lateinit fields before any click can read them.
        context.appComponent.injectWordEntryDialogFragment(this)

        blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.attention)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.promo_dialog, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        val editText = view.findViewById<EditText>(R.id.promoEdit)
        view.findViewById<View>(R.id.cancelBtn).setOnClickListener { onCancelClicked(it) }
        view.findViewById<View>(R.id.applyBtn).setOnClickListener { onSubmitClicked(editText, it) }
        return view
    }

    private fun onCancelClicked(v: View) {
        this.dismiss()
    }

    private fun isWordUsed(word: String): Boolean {
        return false
    }

    private fun onSubmitClicked(editText: EditText, v: View) {
        // Surrounding whitespace is trimmed, so " abc " matches "abc", and the later comparison
        // with == is case-sensitive.
        val word = editText.text.toString().trim()
        if (word.isEmpty()) {
            editText.startAnimation(blinkAnimation)
            return
        }
        if (isWordUsed(word)) {
            return
        }

        // The redeemed-code check runs before the scan, so a code cannot credit hints twice.
        if (promoPrefs.isUsed(word)) {
            editText.startAnimation(blinkAnimation)
            App.showToast(activity, getString(R.string.promo_used))
            return
        }

        // The first code that matches is applied, and the return ends both the loop and the
        // method.
        for (p in remoteConfig.promoCodes()) {
            if (p.code() == word) {
                preferences.addHints(p.hints())
                promoPrefs.markUsed(word)
                analyticsWrapper.logPromoUsed(p)
                App.showToast(activity, getString(R.string.hints_obtained))

                dismiss()
                // The saveIfEnabled call is made only while the fragment still has an activity.
                if (activity != null) {
                    gamesHelper.saveIfEnabled()
                }

                return
            }
        }

        editText.startAnimation(blinkAnimation)
        App.showToast(activity, getString(R.string.invalid_promo))
    }
}
