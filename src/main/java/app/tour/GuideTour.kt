package app.tour

import app.action.TourAction
import com.belmelor.android.crossword.play.PlayActivity

/**
 * A guided tour over the play screen. PlayActivity holds one as tutorialHelper.
 */
interface GuideTour {
    /**
     * Starts the tour of the play screen.
     */
    fun show(activity: PlayActivity)

    /**
     * Shows the single tip of the tutorial level.
     */
    fun showStep(activity: PlayActivity)

    /**
     * Sets the action run when the tour finishes.
     */
    fun setOnFinishedListener(listener: TourAction?)

    /**
     * Closes the tour on screen. Returns true when there was one to close.
     */
    fun dismiss(): Boolean
}
