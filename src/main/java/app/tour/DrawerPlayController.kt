/*
 * Adds drawer navigation to the play screen. Two buttons open the left and right drawers and log
 * which side was opened. Tapping a word in either drawer's list closes that drawer, selects the
 * word in the game and redraws the grid. The word-click listeners are built once in init and
 * reattached to the adapters each time the word lists are repopulated. A back press closes an open
 * drawer before falling through to the superclass.
 */
package app.tour

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.play.PlayActivity
import com.belmelor.android.crossword.play.PlayPresenter
import com.belmelor.android.crossword.view.GridWordView

internal class DrawerPlayController(
    activity: PlayActivity,
    grid: GridWordView,
    categoryId: String,
) : PlayPresenter(activity, grid, categoryId) {
    private val drawer: DrawerLayout = activity.findViewById(R.id.drawer_layout)
    private val leftClickListener: View.OnClickListener
    private val rightClickListener: View.OnClickListener

    init {
        activity.findViewById<View>(R.id.left_button).setOnClickListener { onLeftTabClick(it) }
        activity.findViewById<View>(R.id.right_button).setOnClickListener { onRightTabClick(it) }

        // Built once and kept in fields so each later populateWordLists call can hand the same
        // listener to fresh adapters.
        leftClickListener = with(activity) { View.OnClickListener { onLeftWordClick(grid, it) } }
        rightClickListener = with(activity) { View.OnClickListener { onRightWordClick(grid, it) } }
    }

    private fun onLeftTabClick(view: View) {
        drawer.openDrawer(Gravity.LEFT)
        analyticsWrapper.logDrawerOpen("left")
    }

    private fun onRightTabClick(view: View) {
        drawer.openDrawer(Gravity.RIGHT)
        analyticsWrapper.logDrawerOpen("right")
    }

    private fun onLeftWordClick(grid: GridWordView, view: View) {
        val position = crossRecycler.getChildAdapterPosition(view)
        // Only adapter positions above zero are acted on, so position 0 and
        // RecyclerView.NO_POSITION (-1) are ignored.
        if (position > 0) {
            val word = crossAdapter?.getWordAt(position)
            // The drawer closes even when the adapter or word is null, so a tap always dismisses
            // it.
            drawer.closeDrawer(Gravity.LEFT)
            word?.also {
                game?.selectWord(it)
                grid.invalidate()
            }
        }
    }

    private fun onRightWordClick(grid: GridWordView, view: View) {
        val position = downRecycler.getChildAdapterPosition(view)
        if (position > 0) {
            val word = downAdapter?.getWordAt(position)
            drawer.closeDrawer(Gravity.RIGHT)
            word?.also {
                game?.selectWord(it)
                grid.invalidate()
            }
        }
    }

    override fun populateWordLists(level: Level) {
        // The superclass runs first because the listeners are attached to adapters it may have
        // just created; a null adapter gets no listener.
        super.populateWordLists(level)

        crossAdapter?.setOnWordClickListener(leftClickListener)
        downAdapter?.setOnWordClickListener(rightClickListener)
    }

    // An open drawer is closed first and consumes the call
    override fun handleBackPressed(): Boolean {
        when {
            // The left drawer is checked first, so if both are open one press closes only the
            // left.
            drawer.isDrawerOpen(Gravity.LEFT) -> drawer.closeDrawer(Gravity.LEFT).let { return true }
            drawer.isDrawerOpen(Gravity.RIGHT) -> drawer.closeDrawer(Gravity.RIGHT).let { return true }
            else -> return super.handleBackPressed()
        }
    }
}
