/*
 * Play presenter that adds two toggle views which expand or collapse the across and down word
 * lists, and routes taps on list items to select that word and redraw the grid. Item click
 * listeners are attached to the adapters after the superclass populates the lists. Any open list
 * is collapsed when a level loads and on game over.
 */
package app.tour

import android.view.View
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.play.PlayPresenter
import com.belmelor.android.crossword.view.GridWordView
import app.crossword.LoadLevelResult

/**
 * PlayPresenter with custom logic to select words/clues
 */
class WordSelectorBar(
        activity: PlayActivity,
        grid: GridWordView,
        categoryId: String
) : PlayPresenter(
    activity,
    grid,
    categoryId
) {
    private val leftView: View = this.activity.findViewById(R.id.toggle_left)
    private val rightView: View = this.activity.findViewById(R.id.toggle_right)

    private val acrossClickListener: View.OnClickListener
    private val downClickListener: View.OnClickListener

    init {
        leftView.setOnClickListener { v: View -> onLeftClick(v) }
        rightView.setOnClickListener { v: View -> onRightClick(v) }

        acrossClickListener = View.OnClickListener { view -> selectAcrossWord(grid, view) }
        downClickListener = View.OnClickListener { view -> selectDownWord(grid, view) }
    }

    private fun onLeftClick(view: View) {
        // animateWidth receives the state from before the toggle, and the state is flipped
        // afterwards, so a click on a selected toggle collapses its list.
        activity.animateWidth(view.isSelected, crossRecycler)
        view.isSelected = !view.isSelected
        view.requestLayout()
        analyticsWrapper.trackClick("left")
    }

    private fun onRightClick(view: View) {
        activity.animateWidth(view.isSelected, downRecycler)
        view.isSelected = !view.isSelected
        view.requestLayout()
        analyticsWrapper.trackClick("right")
    }

    private fun clearSelection() {
        if (leftView.isSelected) {
            // Only lists whose toggle is selected are animated, passing true as a toggle click
            // would, and the flag is then reset.
            activity.animateWidth(leftView.isSelected, crossRecycler)
            leftView.isSelected = false
        }

        if (rightView.isSelected) {
            activity.animateWidth(rightView.isSelected, downRecycler)
            rightView.isSelected = false
        }
    }

    private fun selectAcrossWord(grid: GridWordView, v: View) {
        val position = crossRecycler.getChildAdapterPosition(v)
        // Only adapter positions above 0 select a word, so position 0 and NO_POSITION (-1) for a
        // detached view are ignored.
        if (position > 0) {
            val word: Word? = crossAdapter?.getWordAt(position)
            if (word != null) {
                game?.selectWord(word)
                // Redraws the grid so the newly selected word shows at once.
                grid.invalidate()
            }
        }
    }

    private fun selectDownWord(grid: GridWordView, view: View) {
        val position = downRecycler.getChildAdapterPosition(view)
        if (position > 0) {
            val word: Word? = downAdapter?.getWordAt(position)
            if (word != null) {
                game?.selectWord(word)
                grid.invalidate()
            }
        }
    }

    override fun populateWordLists(level: Level) {
        // The listeners are set after super has built the adapters, and an adapter that is null
        // gets none.
        super.populateWordLists(level)

        if (crossAdapter != null) {
            crossAdapter!!.setOnWordClickListener(acrossClickListener)
        }

        if (downAdapter != null) {
            downAdapter!!.setOnWordClickListener(downClickListener)
        }
    }

    override fun onLevelLoaded(data: LoadLevelResult) {
        super.onLevelLoaded(data)
        // Collapses any open list so each new level starts with both toggles unselected.
        clearSelection()
    }

    override fun gameOver(level: Level) {
        super.gameOver(level)
        clearSelection()
    }
}
