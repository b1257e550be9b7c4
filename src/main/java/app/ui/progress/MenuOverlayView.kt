package app.ui.progress

import android.graphics.Rect
import progress.KeyBounds

/**
 * A view that can show where its menu key and its letter keys are, for the tutorial overlays.
 */
interface MenuOverlayView {
    /** The menu key's rectangle in the parent's coordinates, or null when there is none. */
    val absoluteMenuCoordinates: Rect?

    /** The bounds of the key showing the letter, relative to the view, or null. */
    fun findKeyBounds(letter: String): KeyBounds?
}
