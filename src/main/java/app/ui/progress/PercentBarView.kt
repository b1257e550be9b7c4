/*
 * Draws one statistics row straight onto the canvas. updateValues stores the label, the clamped
 * percent and the count, then asks for a redraw. onDraw sizes everything from the height left
 * inside the padding: a square for the label, then a rounded track, then a bar with the count
 * written inside its right end. A taller row therefore gets larger text and rounder corners, with
 * no dimension resources involved.
 */
package app.ui.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.crossword.ActivityUtils
import com.belmelor.android.crossword.R

/**
 * One row of the word-guess statistics: the row label at the left, then a horizontal track with
 * a bar filled to the given percent and the count written at the bar's end.
 */
class PercentBarView(context: Context) : View(context) {
    /** The colour of the empty track behind the bar. */
    var colorTrack: Int = Color.parseColor("#FFE0E0E0")
        set(value) {
            field = value
            // Redraws at once, so a new track colour shows without waiting for a new set of
            // values.
            invalidate()
        }

    private var label = ""
    private var percent = 0
    private var count = 0

    private val trackRect = RectF()
    private val barRect = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ActivityUtils.getThemeColor(context, R.attr.colorText)
        textAlign = Paint.Align.CENTER
    }
    private val countPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.RIGHT
    }

    /**
     * Shows the row's label (its number), how full its bar is (0..100) and the count it stands
     * for.
     */
    fun updateValues(index: Int, percent: Int, count: Int) {
        this.label = index.toString()
        // Clamping here keeps the bar inside the track in onDraw. For example, 130 becomes 100 and
        // -5 becomes 0.
        this.percent = percent.coerceIn(0, 100)
        this.count = count
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = (height - paddingTop - paddingBottom).toFloat()
        // A view with no room inside its padding draws nothing, rather than drawing text of zero
        // or negative size.
        if (h <= 0) return
        val top = paddingTop.toFloat()
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        // Text takes 55% of the inner height, so a 40 px row gets 22 px text.
        val textSize = h * 0.55f
        labelPaint.textSize = textSize
        countPaint.textSize = textSize
        // The ascent is negative and the descent positive, so subtracting their half-sum from the
        // middle centres the glyphs vertically. The count uses the same baseline, which works
        // because both paints were just given the same size.
        val baseline = top + h / 2 - (labelPaint.descent() + labelPaint.ascent()) / 2

        // The label takes a square at the left.
        canvas.drawText(label, left + h / 2, baseline, labelPaint)

        // The track starts one full height to the right, which leaves the label an h by h square
        // centred at left + h / 2.
        val trackLeft = left + h
        val radius = h / 6
        trackRect.set(trackLeft, top, right, top + h)
        fillPaint.color = colorTrack
        canvas.drawRoundRect(trackRect, radius, radius, fillPaint)

        // The bar is at least wide enough for its count, so a count of 0 still shows.
        val countText = count.toString()
        val pad = h / 4
        val minWidth = countPaint.measureText(countText) + 2 * pad
        // Example: a 200 px track at 3% gives 6 px, but a count needing 20 px plus two 10 px pads
        // needs 40 px, so the bar is 40 px wide. The cap stops a wide count from pushing the bar
        // past the track.
        val barWidth = maxOf(trackRect.width() * percent / 100f, minWidth).coerceAtMost(trackRect.width())
        barRect.set(trackLeft, top, trackLeft + barWidth, top + h)
        fillPaint.color = if (count > 0) BAR_COLOR else EMPTY_BAR_COLOR
        canvas.drawRoundRect(barRect, radius, radius, fillPaint)
        // The count is right-aligned one pad inside the bar's end, so it always lies on the bar's
        // colour.
        canvas.drawText(countText, barRect.right - pad, baseline, countPaint)
    }

    private companion object {
        // The word-guess green, as on the keyboard's correct-letter keys; grey for no games.
        val BAR_COLOR = Color.parseColor("#FF6AAA64")
        val EMPTY_BAR_COLOR = Color.parseColor("#FF787C7E")
    }
}
