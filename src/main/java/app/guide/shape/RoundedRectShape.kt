/*
 * Draws a rounded rectangle for the hole and ring, turning its dp values into pixels at draw time.
 */
package app.guide.shape

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The target's rectangle with rounded corners. All values are in dp: radiusX and radiusY round the
 * corners, height is added to the rectangle's height, half above and half below.
 */
class RoundedRectShape(
    private val radiusX: Float = 8f,
    private val radiusY: Float = 8f,
    private val height: Float = 0f,
) : Shape {
    override fun draw(canvas: Canvas, target: RectF, paint: Paint) {
        // System density is read on every draw; at density 3 a height of 10 dp adds 15 px above
        // and 15 px below, and the width stays the target's.
        val density = Resources.getSystem().displayMetrics.density
        val extra = height * density / 2f
        val rect = RectF(target.left, target.top - extra, target.right, target.bottom + extra)
        canvas.drawRoundRect(rect, radiusX * density, radiusY * density, paint)
    }
}
