/*
 * Shows a clue's text in an alert dialog with a close button. For generated clues it also finds
 * the matching generator clue record and reveals a toggle that flips and stores that record's
 * disabled flag. onCreate reads the arguments and injects analytics and the database, and it must
 * run before onCreateDialog reads the generated flag. The lookup and every save run as Maybe
 * streams through SchedulerTransformers and share one disposable field, which onDestroy disposes.
 * The toggle view reference is cleared in onDestroyView, so late lookup results skip the view.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import javax.inject.Inject

import app.crossword.ActivityUtils
import app.crossword.SchedulerTransformers

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue

import io.reactivex.Maybe
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables


import analytics.AnalyticsWrapper

class ClueDialog : DialogFragment() {
    private var word: String? = null
    private var clue: String? = null
    private var generated: Boolean = false
    /**
     * Record found by loadGenClue. While it is still null, a toggle click only flips the view's
     * activated state and nothing is logged or saved.
     */
    private var item: DbGenClue? = null

    private var toggle: View? = null
    @Inject lateinit var analytics: AnalyticsWrapper
    @Inject lateinit var database: CrossDatabase
    private var saveDisposable: Disposable = Disposables.empty()

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    private fun onToggleActivated(v: View) {
        // The activated state stands for "disabled": an activated toggle means the clue is
        // disabled, matching how loadGenClue sets it.
        v.isActivated = !v.isActivated
        updateDisabledState(v.isActivated)
    }

    private fun updateDisabledState(disabled: Boolean) {
        val item = this.item
        if (item != null) {
            // The same event is logged whether the clue is being disabled or re-enabled.
            analytics.logEvent("deactivate_clue", item.clue)
            // Each toggle replaces the held subscription, so onDestroy disposes only the most
            // recent save.
            saveDisposable =
                Maybe.fromCallable { saveGenClueState(item, disabled) }
                    .compose(SchedulerTransformers.getMaybeSchedulers())
                    .subscribe()
        }
    }

    /**
     * Finds the stored generator clue off the main thread; the toggle shows once it is found,
     * activated when the clue is disabled.
     */
    private fun loadGenClue() {
        // With no word or clue argument there is no lookup, so the toggle stays GONE.
        val word = word ?: return
        val clue = clue ?: return
        // If the callable returns null, RxJava's Maybe completes empty, the subscriber lambda
        // never runs, and the toggle stays hidden.
        saveDisposable =
            Maybe.fromCallable { database.getGeneratorClue(word, clue, "pt") }
                .compose(SchedulerTransformers.getMaybeSchedulers())
                .subscribe { found ->
                    item = found
                    // The toggle is null once the view is destroyed, and the ?. calls then skip
                    // the update.
                    toggle?.isActivated = found.disabled
                    toggle?.visibility = View.VISIBLE
                }
    }

    private fun saveGenClueState(item: DbGenClue, disabled: Boolean) {
        // This mutates the shared item in place, so later toggles see the new flag before the
        // database write finishes.
        item.disabled = disabled
        database.updateGenClue(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        toggle = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val v = requireActivity().layoutInflater.inflate(R.layout.clue_dialog, null)
        builder.setView(v)

        // Inside run the receiver is the Bundle, so getString reads the clue text stored under
        // KEY_TEXT.
        arguments?.run {
            val textView = v.findViewById<TextView>(R.id.message)
            textView.text = getString(KEY_TEXT)
        }

        val close = v.findViewById<View>(R.id.close)
        close.setOnClickListener(this::onCloseClicked)

        if (generated) {
            toggle = v.findViewById(R.id.toggle_clue)
            toggle?.setOnClickListener(this::onToggleActivated)
            // The toggle stays hidden until the lookup emits a record.
            toggle?.visibility = View.GONE
            loadGenClue()
        }

        val dialog = builder.create()
        ActivityUtils.setupDialog(dialog, resources)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; newInstance always sets them.
        val bundle = arguments!!
        word = bundle.getString(KEY_WORD)
        clue = bundle.getString(KEY_TEXT)
        generated = bundle.getBoolean(KEY_GENERATED)

        // Throws if the application object is not App. Injection must happen here, before
        // onCreateDialog can reach analytics or the database.
        val appContext = context!!.applicationContext as App
        appContext.appComponent.injectClueDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        saveDisposable.dispose()
    }

    companion object {
        /**
         * The clue stored under KEY_TEXT is used both as the displayed message and as the database
         * lookup key.
         */
        fun newInstance(word: String, clue: String, generated: Boolean): ClueDialog {
            val bundle = Bundle()
            bundle.putString(KEY_TEXT, clue)
            bundle.putString(KEY_WORD, word)
            bundle.putBoolean(KEY_GENERATED, generated)

            val dialog = ClueDialog()
            dialog.arguments = bundle
            return dialog
        }

        private val KEY_TEXT = "key_text"
        private val KEY_WORD = "key_word"
        private val KEY_GENERATED = "key_generated"
    }
}
