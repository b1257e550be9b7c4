/*
 * progress is clamped and triggers a redraw on every set; onDraw fits the circle inside the
 * padding, inset by half the 4dp stroke, then draws the full track and the round-capped arc over
 * it.
 */
package com.belmelor.android.crossword.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.crossword.ActivityUtils
import com.belmelor.android.crossword.R

/**
 * A round progress view: a full circle as the track and, over it, an arc from the top clockwise
 * covering progress out of 100.
 */
class RoundProgressBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private val strokeWidth = 4f * resources.displayMetrics.density

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@RoundProgressBar.strokeWidth
        color = ActivityUtils.getThemeColor(context, R.attr.colorTrackRoot)
    }

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@RoundProgressBar.strokeWidth
        strokeCap = Paint.Cap.ROUND
        color = ActivityUtils.getThemeColor(context, R.attr.gridCompletedColor)
    }

    private val bounds = RectF()

    /** Percent shown, kept within 0..100. */
    var progress: Int = 0
        set(value) {
            // E.g. 150 becomes 100 and -5 becomes 0, so the sweep stays within one turn.
            field = value.coerceIn(0, 100)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        bounds.set(paddingLeft + half, paddingTop + half,
                width - paddingRight - half, height - paddingBottom - half)
        // The track is drawn first so the arc lies on top of it.
        canvas.drawOval(bounds, trackPaint)
        // Sweeps 360 * progress / 100 from the top, e.g. 40 gives 144 degrees clockwise.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, arcPaint)
    }
}
