/*
 * Draws the drawer's arrow icon, then paints a red dot in its top-right corner while the badge
 * flag is set.
 */
package drawables

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable

/**
 * The drawer's menu icon with a dot in its corner while something new is in the drawer.
 */
class NewBadgeDrawable(context: Context) : DrawerArrowDrawable(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    private var badgeVisible = false

    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value cost
     * nothing.
     */
    fun setBadgeVisible(visible: Boolean) {
        if (badgeVisible != visible) {
            badgeVisible = visible
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (badgeVisible) {
            val b = bounds
            // The radius is a sixth of the icon's width, and the dot touches the top and right
            // edges. For example, a 48-pixel icon gets a radius of 8 and a centre 8 pixels in from
            // the top and right.
            val radius = b.width() / 6f
            canvas.drawCircle(b.right - radius, b.top + radius, radius, paint)
        }
    }
}
