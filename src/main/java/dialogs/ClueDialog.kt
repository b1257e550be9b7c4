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

import s4.c_2
import s4.d_2

import p4.b_2

import tracking.AnalyticsWrapper

class ClueDialog : DialogFragment() {
    private var word: String? = null
    private var clue: String? = null
    private var generated: Boolean = false
    private var item: DbGenClue? = null

    private var view: View? = null
    @Inject lateinit var analytics: AnalyticsWrapper
    @Inject lateinit var database: CrossDatabase
    private var saveDisposable: c_2 = d_2.b()

    private fun onCloseClicked(v: View) {
        Q1()
    }

    /**
     * The view's activated flag is the toggle state; activated means the clue is disabled.
     */
    private fun onToggleActivated(v: View) {
        v.isActivated = !v.isActivated
        updateDisabledState(v.isActivated)
    }

    /**
     * Does nothing while no DbGenClue is set. Otherwise it logs, then saves the new disabled flag
     * off the calling thread.
     */
    private fun updateDisabledState(disabled: Boolean) {
        val item = this.item
        if (item != null) {
            analytics.logEvent("deactivate_clue", item.clue)
            // Each toggle replaces the held subscription, so z0 disposes only the most recent
            // save.
            saveDisposable =
                b_2.e { saveGenClueState(item, disabled) }
                    .c(SchedulerTransformers.getMaybeSchedulers())
                    .h()
        }
    }

    private fun saveGenClueState(item: DbGenClue, disabled: Boolean) {
        item.disabled = disabled
        database.updateGenClue(item)
    }

    /**
     * Drops the toggle reference so the fragment holds no view after this point.
     */
    override fun B0() {
        super.B0()
        view = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(u1())
        val v = u1().layoutInflater.inflate(R.layout.clue_dialog, null)
        builder.q(v)

        q()?.run {
            val textView = v.findViewById<TextView>(R.id.message)
            // The message shows the clue stored under KEY_TEXT, not the word.
            textView.text = getString(KEY_TEXT)
        }

        val close = v.findViewById<View>(R.id.close)
        close.setOnClickListener(this::onCloseClicked)

        // The toggle is wired only for generated clues, and it starts hidden.
        if (generated) {
            view = v.findViewById(R.id.toggle_clue)
            view?.setOnClickListener(this::onToggleActivated)
            view?.visibility = View.GONE
        }

        val dialog = builder.create()
        ActivityUtils.setupDialog(dialog, P())
        return dialog
    }

    override fun u0(savedInstanceState: Bundle?) {
        super.u0(savedInstanceState)
        // Throws if the bundle is absent. newInstance always fills it with the clue text, the word
        // and the generated flag.
        val bundle = q()!!
        word = bundle.getString(KEY_WORD)
        clue = bundle.getString(KEY_TEXT)
        generated = bundle.getBoolean(KEY_GENERATED)

        val appContext = s()!!.applicationContext as App
        appContext.component().inject(this)
    }

    override fun z0() {
        super.z0()
        saveDisposable.d()
    }

    companion object {
        fun newInstance(word: String, clue: String, generated: Boolean): ClueDialog {
            val bundle = Bundle()
            bundle.putString(KEY_TEXT, clue)
            bundle.putString(KEY_WORD, word)
            bundle.putBoolean(KEY_GENERATED, generated)

            val dialog = ClueDialog()
            dialog.C1(bundle)
            return dialog
        }

        private val KEY_TEXT = "key_text"
        private val KEY_WORD = "key_word"
        private val KEY_GENERATED = "key_generated"
    }
}
