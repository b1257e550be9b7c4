/*
 * setLevel keeps the level and loads its icon only from app assets; a url without the asset
 * prefix, no url or a failed read leaves no drawable. onDraw then draws the image, a progress arc
 * and, only when there is no drawable, the percentage text, all from the stored level.
 */
package com.belmelor.android.crossword.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import app.crossword.ActivityUtils
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.LevelInfo
import logging.DebugLog
import java.io.IOException

/**
 * Shows a level: its icon (imageUrl, an asset url) and, around it, an arc of its completed
 * percentage. A level with no icon shows the percentage as text.
 */
class LevelImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    private var level: LevelInfo? = null

    /**
     * 3dp as pixels, e.g. 9px at density 3; the arc bounds are inset by half of it.
     */
    private val strokeWidth = 3f * resources.displayMetrics.density

    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@LevelImageView.strokeWidth
        color = ActivityUtils.getThemeColor(context, R.attr.gridCompletedColor)
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 20f, resources.displayMetrics)
        color = ActivityUtils.getThemeColor(context, R.attr.colorText)
    }

    private val bounds = RectF()

    /** Clears the icon and the level. */
    fun reset() {
        level = null
        setImageDrawable(null)
    }

    fun setLevel(level: LevelInfo?) {
        this.level = level
        val url = level?.imageUrl
        if (url != null && url.startsWith(ASSET_PREFIX)) {
            try {
                // Opens the path that follows the prefix inside the assets folder.
                context.assets.open(url.substring(ASSET_PREFIX.length)).use {
                    setImageBitmap(BitmapFactory.decodeStream(it))
                }
            } catch (e: IOException) {
                DebugLog.warning(e, "level icon %s", url)
                setImageDrawable(null)
            }
        } else {
            setImageDrawable(null)
        }
        // Redraws so the arc and text follow the new level even when the drawable stays the same.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until setLevel gives a level, or after reset, only the image is drawn.
        val shown = level ?: return
        val half = strokeWidth / 2
        // Inset by half the stroke so the arc's outer edge is not clipped at the view's border.
        bounds.set(half, half, width - half, height - half)
        // Starts at -90 degrees, the top, and sweeps clockwise 360 * percentage / 100, e.g. 25
        // gives 90 degrees.
        canvas.drawArc(bounds, -90f, 360f * shown.percentage / 100, false, arcPaint)
        if (drawable == null) {
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the text's middle sits on the view's centre.
            val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText("${shown.percentage}%", width / 2f, y, textPaint)
        }
    }

    private companion object {
        const val ASSET_PREFIX = "file:///android_asset/"
    }
}
