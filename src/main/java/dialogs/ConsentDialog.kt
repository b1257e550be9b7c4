/*
 * Shows a consent dialog that cannot be cancelled by touching outside or pressing back. Its
 * buttons either open the privacy or terms URL or decline. Links go to an external handler when
 * one exists and otherwise to WebViewActivity. Declining stores consent as false, dismisses, and
 * tells a ConsentHostActivity host. onCreate injects the prefs, onCreateDialog locks cancellation,
 * onCreateView inflates the layout without a title, and onViewCreated wires the buttons and widens
 * the window.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import javax.inject.Inject

import screens.ConsentHostActivity
import app.crossword.SharedPrefsSettings

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.activities.WebViewActivity

class ConsentDialog : DialogFragment() {

    @Inject lateinit var prefs: SharedPrefsSettings

    private fun hasActivityFor(i: Intent): Boolean {
        val manager = activity?.packageManager
        // A null package manager (no attached activity) and an empty result both count as zero, so
        // both return false.
        return (manager?.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)?.size ?: 0) > 0
    }

    /**
     * Returning true consumes the back key, so back cannot close the dialog; other keys return
     * false and are handled normally.
     */
    private fun isBackKey(d: DialogInterface, code: Int, e: KeyEvent) = code == KeyEvent.KEYCODE_BACK

    private fun onPrivacyClick(v: View) = openUrl("https://docs.example/privacy_policy_br.html")

    private fun onTermsClick(v: View) = openUrl("https://docs.example/terms_and_conditions_br.html")

    private fun onDeclineClick(v: View) {
        // Consent is stored before dismissing, and the host is notified only if the activity is a
        // ConsentHostActivity.
        prefs.consent = false
        dismiss()
        (activity as? ConsentHostActivity)?.onConsentDeclined()
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (hasActivityFor(intent))
            startActivity(intent)
        else {
            // With no external handler, the same intent, still carrying the URL as data, is sent
            // explicitly to WebViewActivity.
            intent.setClass(requireActivity(), WebViewActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.privacy_button).setOnClickListener(this::onPrivacyClick)
        view.findViewById<View>(R.id.terms_button).setOnClickListener(this::onTermsClick)
        view.findViewById<View>(R.id.decline_button).setOnClickListener(this::onDeclineClick)

        view.findViewById<TextView>(R.id.message_textview)?.movementMethod =
            ScrollingMovementMethod()
        // Uses the whole screen's metrics rather than the window's. For example, a 1080 px wide
        // screen gives an 864 px wide dialog, and its height wraps the content.
        val metrics = Resources.getSystem().displayMetrics
        val r = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        val dialogWidth = r.width() * 0.8 // 80%
        dialog?.window?.setLayout(dialogWidth.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        // A transparent window leaves only the inflated layout's own background visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnKeyListener(this::isBackKey)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as App).appComponent.injectConsentDialog(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_consent, container, false)
        // requestFeature has to run before the window's content is set, which DialogFragment does
        // after onCreateView returns.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view;
    }
}
