/*
 * Lets the user save a puzzle word, update it, or save a clue they type for it, reporting each
 * choice through AnalyticsWrapper. The two factories put the puzzle name, answer and clue into
 * arguments. onCreate reads them and loads the shake animation, onCreateView inflates the binding,
 * and onViewCreated decides which options show and wires the buttons. OK goes through submitEntry,
 * which dispatches on whichever radio button is checked. The binding exists only between
 * onCreateView and onDestroyView, and getBinding throws outside that window.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsWrapper
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.core.Word
import app.crossword.ActivityUtils
import databinding.DialogWordEntryBinding
import javax.inject.Inject

class WordEntryDialog : DialogFragment() {
  @Inject
  lateinit var wrapper: AnalyticsWrapper
  private var binding: DialogWordEntryBinding? = null
  private var puzzleName: String? = null
  private var answer: String? = null
  private var clue: String? = null
  private var shakeAnimation: Animation? = null

  private fun getBinding(): DialogWordEntryBinding {
    return binding!!
  }

  private fun submitEntry() {
    // Characters up to and including the space are trimmed from both ends before the length check.
    val word = getBinding().inputText.text.toString().trim { it <= ' ' }
    if (getBinding().radioSaveWordClue.isChecked) {
      // A clue shorter than four characters after trimming is rejected with a shake, and the
      // dialog stays open. For example, "cat" is refused while "bird" is saved and closes the
      // dialog.
      if (word.length < 4) {
        getBinding().inputText.startAnimation(shakeAnimation)
      } else {
        saveWordWithClue(word)
        dismiss()
      }
    } else if (getBinding().radioUpdateWord.isChecked) {
      updateWord()
      dismiss()
    } else if (getBinding().radioSaveWord.isChecked) {
      saveWord()
      dismiss()
    }
  }

  /**
   * Only the clue option shows the text field; the two word options hide it. A button that reports
   * itself unchecked changes nothing.
   */
  private fun updateHintVisibility(button: RadioButton) {
    val checked = button.isChecked
    when (button.id) {
      R.id.save_word, R.id.update_word -> if (checked) {
        getBinding().inputText.visibility = View.GONE
      }
      R.id.save_word_clue -> if (checked) {
        getBinding().inputText.visibility = View.VISIBLE
      }
    }
  }

  private fun saveWord() {
    if (ActivityUtils.isNotEmpty(answer)) {
      wrapper.saveWord(puzzleName, answer)
      App.showToast(activity, getString(R.string.saved))
    }
  }

  private fun saveWordWithClue(entry: String) {
    if (ActivityUtils.isNotEmpty(answer)) {
      // The answer is appended in parentheses, so the entry "big cat" with the answer "LION" is
      // saved as "big cat (LION)". Without an answer, the bare entry is saved.
      val clueEntry = java.lang.String.format("%s (%s)", entry, answer)
      wrapper.saveClue(puzzleName, clueEntry)
      // On the play screen the clue also replaces the given one for this level.
      (activity as? PlayActivity)?.let { play ->
        play.getLevel()?.getWords()?.firstOrNull { it.answer == answer }?.let { play.onClueEdited(it, entry) }
      }
    } else {
      wrapper.saveClue(puzzleName, entry)
    }
    App.showToast(activity, getString(R.string.saved))
  }

  private fun updateWord() {
    if (ActivityUtils.isNotEmpty(answer)) {
      wrapper.updateWord(puzzleName, answer)
      App.showToast(activity, getString(R.string.saved))
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // With no answer or no clue, the option group is hidden and the clue radio is checked, leaving
    // clue entry as the only mode. newWordleInstance passes no clue, so it always takes this
    // branch.
    if (ActivityUtils.isEmpty(answer) ||
      ActivityUtils.isEmpty(clue)
    ) {
      getBinding().layoutOptions.setVisibility(View.GONE)
      getBinding().radioSaveWordClue.setChecked(true)
    } else {
      getBinding().textClue.setText(clue)
    }
    if (getBinding().radioSaveWordClue.isChecked) {
      getBinding().radioSaveWordClue.requestFocus()
    }
    getBinding().btnOk.setOnClickListener { submitEntry() }
    getBinding().btnCancel.setOnClickListener { dismiss() }
    // Each radio button's click updates the text field's visibility for its own option.
    getBinding().radioSaveWord.setOnClickListener { view1: View? ->
      var rb: RadioButton? = null
      if (view1 is RadioButton) {
        rb = view1
      }
      if (rb != null) {
        updateHintVisibility(rb)
      }
    }
    getBinding().radioUpdateWord.setOnClickListener { view1: View? ->
      var rb: RadioButton? = null
      if (view1 is RadioButton) {
        rb = view1
      }
      if (rb != null) {
        updateHintVisibility(rb)
      }
    }
    getBinding().radioSaveWordClue.setOnClickListener { view1: View? ->
      var rb: RadioButton? = null
      if (view1 is RadioButton) {
        rb = view1
      }
      if (rb != null) {
        updateHintVisibility(rb)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ((requireContext().applicationContext as App).appComponent).injectWordEntryDialog(this)
    val b = arguments
    // Arguments must be present here. A missing name becomes "unknown", while a missing word or
    // clue stays null.
    puzzleName = b!!.getString("name", "unknown")
    answer = b.getString("word", null)
    clue = b.getString("clue", null)
    shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    binding = DialogWordEntryBinding.inflate(inflater, container, false)
    val view = getBinding().root
    dialog?.window?.apply { requestFeature(Window.FEATURE_NO_TITLE) }
    return view
  }

  companion object {
    fun newInstance(name: String?, word: Word?, wordType: String?): DialogFragment {
      val fragment = WordEntryDialog()
      val args = Bundle()
      args.putString("name", name)
      if (word != null) {
        args.putString("word", word.answer)
        // The clue shown depends on wordType, which is passed straight to Word.getClue. Without a
        // word, neither key is stored and the dialog opens in clue-only mode.
        args.putString("clue", word.getClue(wordType))
      }
      fragment.arguments = args
      return fragment
    }

    fun newWordleInstance(word: String): DialogFragment {
      val fragment = WordEntryDialog()
      val args = Bundle()
      args.putString("name", "wordle")
      args.putString("word", word)
      fragment.arguments = args
      return fragment
    }
  }
}
