/*
 * Turns a flat list of words into RecyclerView rows. A word with an empty answer gets a bold
 * header row; any other word gets a row with its clue text above a ClueCellsView of its cells. All
 * views are built in code. Colours and density are read from the context once, when the adapter is
 * created. The adapter works on the caller's list itself, so changes made to it show only after a
 * notify call.
 */
package clues

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.crossword.ActivityUtils
import app.ui.progress.CrossDrawer
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.view.ClueCellsView

/**
 * The combined clue list: a header row for each direction (a word with no answer) and a row per
 * word with its clue and its cells as typed so far. The selected word's row is highlighted.
 * Rows are built in code.
 */
class CluesAdapter(
    private val context: Context,
    private val items: ArrayList<Word>,
    private val language: String,
    private val drawer: CrossDrawer
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var onItemClick: ((View) -> Unit)? = null
    /**
     * Read once, so a density change needs a new adapter.
     */
    private val density = context.resources.displayMetrics.density
    private val textColor = ActivityUtils.getThemeColor(context, R.attr.colorText)
    private val titleColor = ActivityUtils.getThemeColor(context, R.attr.colorGridTitle)
    private val selectedColor = ActivityUtils.getThemeColor(context, R.attr.gridHighlightColor)

    private class HeaderHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    private class WordHolder(view: View, val clue: TextView, val cells: ClueCellsView) :
        RecyclerView.ViewHolder(view)

    /**
     * Returns the adapter's own list, not a copy; edits through it change the rows once the
     * adapter is notified.
     */
    fun items(): ArrayList<Word> = items

    /**
     * The listener gets the tapped row's view; its adapter position gives the word.
     */
    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any word with an empty answer gets the header layout, not only the direction headers.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].answer.isEmpty()) TYPE_HEADER else TYPE_WORD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = if (viewType == TYPE_HEADER) {
            val title = TextView(context)
            title.setPadding(dp(12), dp(12), dp(12), dp(4))
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            title.setTypeface(title.typeface, Typeface.BOLD)
            title.setTextColor(titleColor)
            title.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            HeaderHolder(title)
        } else {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.VERTICAL
            row.setPadding(dp(12), dp(6), dp(12), dp(6))
            row.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val clue = TextView(context)
            clue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            clue.setTextColor(textColor)
            row.addView(clue)
            // The view is created in code, so it gets a null attribute set. Every row is given the
            // adapter's single drawer, so all rows paint their cells the same way.
            val cells = ClueCellsView(context, null)
            cells.setDrawer(drawer)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(28))
            lp.topMargin = dp(4)
            row.addView(cells, lp)
            WordHolder(row, clue, cells)
        }
        // The listener is read at tap time, so setting it after holders exist still works. Until
        // one is set, taps do nothing.
        holder.itemView.setOnClickListener { v -> onItemClick?.invoke(v) }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val word = items[position]
        if (holder is HeaderHolder) {
            // A header shows its clue text in the adapter's language as its title.
            holder.title.text = word.getClue(language)
        } else if (holder is WordHolder) {
            holder.clue.text = word.getClue(language)
            holder.cells.setWord(word)
            // The background is set on every bind, both ways, so a recycled row does not keep the
            // highlight of a word it showed before.
            holder.itemView.setBackgroundColor(if (word.isSelected) selectedColor else Color.TRANSPARENT)
        }
    }

    /**
     * Truncates toward zero. At density 1.5, dp(4) gives 6 and dp(28) gives 42, but dp(3) gives 4,
     * not 4.5.
     */
    private fun dp(value: Int): Int = (value * density).toInt()

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_WORD = 1
    }
}
