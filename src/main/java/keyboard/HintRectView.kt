/*
 * Draws a rounded, accent-coloured outline over a single key. setRect takes the key's bounds in
 * keyboard coordinates, converts them into a frame, and requests a redraw; onDraw strokes that
 * frame.
 */
package keyboard

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.crossword.ActivityUtils
import com.belmelor.android.crossword.R
import progress.KeyBounds

/**
 * A transparent overlay that draws a frame around one keyboard key, to show the tutorial which
 * key to press. It lies over the keyboard with the same origin, so the key bounds apply as they
 * are.
 */
class HintRectView(context: Context) : View(context) {
    private val frame = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // Three density-independent pixels turned into real pixels: 6 at density 2.
        strokeWidth = 3 * context.resources.displayMetrics.density
        color = ActivityUtils.getThemeColor(context, R.attr.colorAccent)
    }

    fun setRect(bounds: KeyBounds) {
        // The stroke is drawn inside the key, so the frame is not cut off at the keyboard edges.
        val inset = paint.strokeWidth / 2
        // Half the stroke lies on each side of the path, so the path is pulled in by half the
        // stroke. For example, a 6-pixel stroke on a key spanning 0 to 100 gives a frame from 3 to
        // 97, and the outer edge of the line lands on the key's own edge.
        frame.set(
            bounds.left + inset, bounds.top + inset,
            bounds.right - inset, bounds.bottom - inset
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The corner radius follows the stroke width: 12 pixels at density 2.
        val radius = paint.strokeWidth * 2
        canvas.drawRoundRect(frame, radius, radius, paint)
    }
}
