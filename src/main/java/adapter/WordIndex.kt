/*
 * Backs a RecyclerView with the words of one direction, each row a single TextView built in code
 * that shows the word's clue in the adapter's language. Rows whose word has an empty answer are
 * drawn as bold titles. Other rows show dimmed text when solved and the highlight background when
 * selected. Theme colours and screen density are read once at construction. Callers register one
 * click listener and call updateWord after a word changes, so only that row is rebound.
 */
package adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crossword.ActivityUtils
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Word

/**
 * A side list of the words of one direction: a header row at position 0 (a word with no answer),
 * then a row per word showing its clue. The selected word is highlighted and solved words are
 * shown dimmed.
 */
class WordIndex(
    private val context: Context,
    val items: ArrayList<Word>,
    private val language: String
) : RecyclerView.Adapter<WordIndex.Holder>() {

    private var onWordClickListener: View.OnClickListener? = null
    /**
     * Pixels per dp, read once. dp() multiplies by it: 8 dp at density 2.5 gives 20 px.
     */
    private val density = context.resources.displayMetrics.density
    private val textColor = ActivityUtils.getThemeColor(context, R.attr.colorText)
    private val solvedColor = ActivityUtils.getThemeColor(context, R.attr.colorTextSecondary)
    private val titleColor = ActivityUtils.getThemeColor(context, R.attr.colorGridTitle)
    private val selectedColor = ActivityUtils.getThemeColor(context, R.attr.gridHighlightColor)

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The listener gets the tapped row's view; its adapter position gives the word.
     */
    fun setOnWordClickListener(listener: View.OnClickListener) {
        onWordClickListener = listener
    }

    /**
     * Redraws the row of the word, as after it was solved.
     */
    fun updateWord(word: Word) {
        // indexOf compares with equals. A word not in the list is ignored and nothing is redrawn.
        val position = items.indexOf(word)
        if (position != -1) {
            notifyItemChanged(position)
        }
    }

    /**
     * Gives null for a position outside the list, such as RecyclerView.NO_POSITION (-1) from a
     * view that is no longer bound.
     */
    fun getWordAt(position: Int): Word? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(context)
        text.setPadding(dp(8), dp(6), dp(8), dp(6))
        text.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val holder = Holder(text)
        // The row forwards to whatever listener is set at click time, so a listener set after rows
        // exist still works. With none set, clicks do nothing.
        text.setOnClickListener { v -> onWordClickListener?.onClick(v) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val word = items[position]
        val text = holder.text
        text.text = word.getClue(language)
        // Both branches set size, typeface, colour and background, because recycled rows keep the
        // last values they were given.
        if (word.answer.isEmpty()) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            text.setTypeface(null, Typeface.BOLD)
            text.setTextColor(titleColor)
            text.setBackgroundColor(Color.TRANSPARENT)
        } else {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text.setTypeface(null, Typeface.NORMAL)
            text.setTextColor(if (word.isSolved) solvedColor else textColor)
            text.setBackgroundColor(if (word.isSelected) selectedColor else Color.TRANSPARENT)
        }
    }

    /**
     * Truncates rather than rounds. For example, 6 dp at density 1.33 is 7.98, which becomes 7 px.
     */
    private fun dp(value: Int): Int = (value * density).toInt()
}
