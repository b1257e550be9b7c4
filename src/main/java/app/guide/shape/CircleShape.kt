/*
 * Draws a circle used both as the hole cut into the overlay and as the ring.
 */
package app.guide.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * A circle on the target's centre, as wide as the target's longer side.
 */
class CircleShape : Shape {
    override fun draw(canvas: Canvas, target: RectF, paint: Paint) {
        // A 200 by 80 target gives radius 100, so the circle reaches 60 past the top and bottom.
        val radius = Math.max(target.width(), target.height()) / 2f
        canvas.drawCircle(target.centerX(), target.centerY(), radius, paint)
    }
}
