package app.guide.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The outline a tour step draws around its target: the hole in the overlay and the ring that
 * pulses over it.
 */
interface Shape {
    /**
     * Draws the shape around target, given in the overlay's pixels.
     */
    fun draw(canvas: Canvas, target: RectF, paint: Paint)
}
