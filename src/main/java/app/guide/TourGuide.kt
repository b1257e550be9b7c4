/*
 * Runs a spotlight tour. The builder calls fill in steps and settings, prepare sorts the steps,
 * and show attaches an Overlay to the container and walks the steps one at a time. For each step
 * the target is resolved, and a pre-draw listener on the overlay recomputes the hole from the
 * target's window position before every frame, relaying out and redrawing only when it changes.
 * Overlay and Ring both read the outer class's index, step, target and hole fields, and dismiss
 * clears them so a later show starts again from the first step.
 */
package app.guide

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import app.guide.listener.TourListener
import app.guide.step.TourStep

/**
 * A spotlight tour. Its overlay dims the container (the whole window, or the view given to
 * createIn) except a hole around the target of the current step. The step's tip view sits next to
 * the hole and its description next to the tip, and a ring on the hole runs the step's animation.
 *
 * A tap on the overlay moves to the next step, and the tour is dismissed after the last one. A tap
 * on the hole also goes to the target click listener and clicks the target; on a cancelable tour a
 * tap outside the hole dismisses it at once. Steps whose target is not in the layout are skipped.
 */
class TourGuide private constructor(
    private val activity: Activity,
    private val container: ViewGroup,
) {
    /**
     * Kept after dismiss, so show can run the same tour again.
     */
    private val steps = ArrayList<TourStep>()
    private var listener: TourListener? = null
    private var cancelable = false
    private var onTargetClick: ((View?) -> Unit)? = null
    private var index = -1
    private var step: TourStep? = null
    private var target: View? = null

    /**
     * The hole in the overlay's pixels: the target's bounds widened by the step's target padding.
     */
    private var hole: RectF? = null
    private val overlay = Overlay()

    fun setOverlayColor(color: Int): TourGuide {
        overlay.color = color
        overlay.invalidate()
        return this
    }

    fun setTourListener(listener: TourListener): TourGuide {
        this.listener = listener
        return this
    }

    /**
     * The listener gets every touch on the overlay first; when it returns true the overlay's own
     * tap handling is skipped. A performClick on the overlay moves to the next step.
     */
    fun setOverlayTouchListener(listener: (View, MotionEvent) -> Boolean): TourGuide {
        overlay.setOnTouchListener { view, event -> listener(view, event) }
        return this
    }

    fun setCancelable(cancelable: Boolean): TourGuide {
        this.cancelable = cancelable
        return this
    }

    /**
     * Called with the step's target when a tap lands in the hole, before the tour moves on.
     */
    fun setOnTargetClickListener(listener: (View?) -> Unit): TourGuide {
        onTargetClick = listener
        return this
    }

    fun addSteps(vararg steps: TourStep): TourGuide {
        this.steps.addAll(steps)
        return this
    }

    /**
     * Puts the steps in ascending order. Steps of equal order keep the order they were added in.
     */
    fun prepare() {
        steps.sortBy { it.order }
    }

    /**
     * Adds the overlay on top of the container, once.
     */
    fun attach() {
        if (overlay.parent == null) {
            // Added last, so it draws above the container's other children and gets touches before
            // them.
            container.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Attaches the overlay if needed and shows the first step whose target is found.
     */
    fun show() {
        attach()
        showStep(0)
    }

    fun isShowing(): Boolean = overlay.parent != null

    /**
     * Removes the overlay and tells the listener. Does nothing when the tour is not showing.
     */
    fun dismiss() {
        if (!isShowing()) {
            return
        }
        overlay.ring.clearAnimation()
        container.removeView(overlay)
        index = -1
        step = null
        target = null
        hole = null
        listener?.onDismiss()
    }

    private fun next() {
        showStep(index + 1)
    }

    private fun showStep(start: Int) {
        // Clearing first stops the previous step's pulse even when the new step has no animation.
        overlay.ring.clearAnimation()
        for (i in start until steps.size) {
            val candidate = steps[i]
            val view = candidate.targetView
                ?: candidate.targetId.takeIf { it != 0 }?.let { activity.findViewById<View>(it) }
            if (view != null) {
                // index, step and target must be set before overlay.setStep, because setStep
                // computes the hole from them through findHole.
                index = i
                step = candidate
                target = view
                // Reset so updateHole sees a change and lays out and redraws for the new target,
                // even when its hole equals the previous one.
                hole = null
                overlay.setStep(candidate)
                candidate.animation?.let { overlay.ring.startAnimation(it) }
                // i is the step's position in the sorted list: when step 1 has no target, onShow
                // gets 0 and then 2.
                listener?.onShow(i)
                return
            }
        }
        // Reached when no step from start onward has a target, so the tour ends after its last
        // step or when all remaining targets are missing.
        dismiss()
    }

    /**
     * The hole for the current target, measured against the overlay's place in the window.
     */
    private fun findHole(): RectF? {
        // Null when no step shows; a null hole leaves the whole overlay dimmed and the tip and
        // description where FrameLayout put them.
        val view = target ?: return null
        val padding = step?.targetPadding ?: return null
        val own = IntArray(2)
        overlay.getLocationInWindow(own)
        val position = IntArray(2)
        view.getLocationInWindow(position)
        // Window positions are subtracted so the hole is in overlay pixels: a target at (100, 300)
        // with the overlay at (0, 50), size 200 by 80 and padding 8 on every side gives (92, 242,
        // 308, 338).
        val left = position[0] - own[0]
        val top = position[1] - own[1]
        return RectF(
            (left - padding.left).toFloat(),
            (top - padding.top).toFloat(),
            (left + view.width + padding.right).toFloat(),
            (top + view.height + padding.bottom).toFloat(),
        )
    }

    private inner class Overlay : FrameLayout(activity) {
        var color = Color.argb(170, 0, 0, 0)
        /**
         * Added first in init, so it draws under the tip and description, which are added later.
         */
        val ring = Ring()
        private val description = TextView(activity)
        private var tip: View? = null
        /**
         * CLEAR mode makes the pixels it covers transparent; dispatchDraw uses it to cut the hole
         * out of the dim.
         */
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        /**
         * Follows the target before every frame, so the hole moves with it and appears once the
         * target is laid out.
         */
        private val preDraw = ViewTreeObserver.OnPreDrawListener {
            updateHole()
            true
        }

        init {
            addView(ring, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            description.setTextColor(Color.WHITE)
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            description.gravity = Gravity.CENTER_HORIZONTAL
            description.visibility = GONE
            addView(description, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }

        fun setStep(step: TourStep) {
            tip?.let { removeView(it) }
            tip = step.tipView
            // A tip inflated without a parent has no layout params; it keeps its own size.
            tip?.let { addView(it, it.layoutParams ?: LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
            description.text = step.description
            description.visibility = if (step.description.isNullOrEmpty()) GONE else VISIBLE
            val margins = step.descriptionMargins
            // The margins are also put in the layout params, so FrameLayout measures the
            // description against the width left after them.
            description.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(margins.left, margins.top, margins.right, margins.bottom)
            }
            updateHole()
            requestLayout()
        }

        private fun updateHole() {
            val found = findHole()
            // RectF compares by value, so an unchanged hole costs nothing each frame and layout is
            // only requested when the target moves or resizes.
            if (found != hole) {
                hole = found
                requestLayout()
                invalidate()
                // The ring is a separate child that draws from hole, so it needs its own
                // invalidate.
                ring.invalidate()
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            viewTreeObserver.addOnPreDrawListener(preDraw)
        }

        override fun onDetachedFromWindow() {
            viewTreeObserver.removeOnPreDrawListener(preDraw)
            super.onDetachedFromWindow()
        }

        /**
         * The tip goes below the hole when the hole's centre is in the upper half, above it
         * otherwise, centred on the hole and kept inside the overlay. The description follows the
         * tip on the same side, unless the step gives it a gravity of its own in the overlay.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // FrameLayout places every child first; the ring keeps that full-size place, and the
            // tip and description are moved below.
            super.onLayout(changed, left, top, right, bottom)
            val hole = hole ?: return
            val step = step ?: return
            val width = right - left
            val height = bottom - top
            val below = hole.centerY() < height / 2f
            var edgeTop = hole.top.toInt()
            var edgeBottom = hole.bottom.toInt()
            // Example: overlay 1080 by 1920, hole centre (540, 500), tip 864 wide gives below true
            // and x = 540 - 432 = 108, inside 0..216, at y = hole.bottom. A tip wider than the
            // overlay is held at x = 0.
            tip?.takeIf { it.visibility != GONE }?.let { tip ->
                val x = within(hole.centerX().toInt() - tip.measuredWidth / 2, 0, width - tip.measuredWidth)
                val y = if (below) edgeBottom else edgeTop - tip.measuredHeight
                tip.layout(x, y, x + tip.measuredWidth, y + tip.measuredHeight)
                // The tip's edges become the edges the description stacks from, so it sits beyond
                // the tip, or beyond the hole when no tip is visible.
                edgeTop = y
                edgeBottom = y + tip.measuredHeight
            }
            if (description.visibility == GONE) {
                return
            }
            val margins = step.descriptionMargins
            val w = description.measuredWidth
            val h = description.measuredHeight
            val gravity = step.descriptionGravity
            if (gravity != null) {
                // The frame is the overlay inset by the margins, and Gravity.apply fits the w by h
                // box inside it.
                val frame = Rect(margins.left, margins.top, width - margins.right, height - margins.bottom)
                val out = Rect()
                Gravity.apply(gravity, w, h, frame, out)
                description.layout(out.left, out.top, out.right, out.bottom)
            } else {
                val x = within(hole.centerX().toInt() - w / 2, margins.left, width - margins.right - w)
                // Below the tip the top margin is the gap; above it the bottom margin is.
                val y = if (below) edgeBottom + margins.top else edgeTop - margins.bottom - h
                description.layout(x, y, x + w, y + h)
            }
        }

        private fun within(value: Int, min: Int, max: Int): Int = Math.max(min, Math.min(value, max))

        /**
         * Dims everything but the hole, then draws the ring, the tip and the description.
         */
        override fun dispatchDraw(canvas: Canvas) {
            // An offscreen layer confines CLEAR to the dim just drawn; drawn straight to the
            // canvas it would also clear what was drawn under the overlay.
            val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            canvas.drawColor(color)
            val hole = hole
            val step = step
            if (hole != null && step != null) {
                // The same shape as the ring, so the outline traces the hole exactly.
                step.shape.draw(canvas, hole, clearPaint)
            }
            canvas.restoreToCount(layer)
            // Children draw after the restore, so the ring, tip and description are not dimmed.
            super.dispatchDraw(canvas)
        }

        /**
         * Takes every touch; only a tap on the hole reaches the target under it.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Every event is consumed below, so ACTION_DOWN is taken and the UP of the same
            // gesture arrives here; only UP acts.
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                val onTarget = hole?.contains(event.x, event.y) == true
                if (onTarget) {
                    onTargetClick?.invoke(target)
                    target?.performClick()
                    // The target's own click may have ended the tour.
                    if (isShowing()) {
                        performClick()
                    }
                } else if (cancelable) {
                    dismiss()
                } else {
                    performClick()
                }
            }
            return true
        }

        override fun performClick(): Boolean {
            super.performClick()
            next()
            return true
        }
    }

    /**
     * The outline of the hole, on which the step's animation runs.
     */
    private inner class Ring : View(activity) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 2 * resources.displayMetrics.density
        }

        override fun onDraw(canvas: Canvas) {
            val hole = hole ?: return
            val step = step ?: return
            step.shape.draw(canvas, hole, paint)
        }
    }

    companion object {
        /**
         * A tour over the whole window of the activity.
         */
        fun create(activity: Activity): TourGuide = TourGuide(activity, activity.window.decorView as ViewGroup)

        /**
         * A tour laid over container only.
         */
        fun createIn(container: ViewGroup, activity: Activity): TourGuide = TourGuide(activity, container)
    }
}
