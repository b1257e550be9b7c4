/*
 * Builds and runs a one-shot flight of an image across a container. The setters store the
 * container, source, target, offset, duration and listener, and return the builder for chaining.
 * start places a new ImageView centred on the source, animates it to the target's centre and
 * removes it when the animation ends. Positions are window coordinates made relative to the
 * container, so source and target may sit anywhere inside it. start does nothing unless container,
 * source and target were all set.
 */
package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belmelor.android.crossword.R

/**
 * Flies a small image from one view to another inside a container, as a reward's coins fly to
 * the hint counter, and tells the listener when it lands.
 */
class AnimatorBuilder(private val context: Context?) {
    private var container: ViewGroup? = null
    private var from: View? = null
    private var to: View? = null
    private var offsetY = 0
    /**
     * Flight time in ms when setDuration is not called.
     */
    private var duration = 600L
    private var listener: Animator.AnimatorListener? = null
    var imageRes: Int = R.drawable.info_coins

    fun setContainer(container: ViewGroup) = apply { this.container = container }

    fun setFrom(view: View) = apply { from = view }

    fun setTo(view: View) = apply { to = view }

    fun setOffsetY(offset: Int) = apply { offsetY = offset }

    fun setDuration(ms: Int) = apply { duration = ms.toLong() }

    fun setListener(listener: Animator.AnimatorListener) = apply { this.listener = listener }

    fun start() {
        val parent = container ?: return
        val source = from ?: return
        val target = to ?: return
        val image = ImageView(context ?: parent.context)
        image.setImageResource(imageRes)
        // The image is 24 dp square, which is 60 px at density 2.5.
        val size = (COIN_DP * source.resources.displayMetrics.density).toInt()
        parent.addView(image, FrameLayout.LayoutParams(size, size))
        val start = positionIn(parent, source)
        val end = positionIn(parent, target)
        // Centres the image on the source. For example, a 100 px wide source and a 60 px image
        // start 20 px in from the source's left edge.
        image.x = start[0] + (source.width - size) / 2f
        image.y = start[1] + (source.height - size) / 2f
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(image, View.X, end[0] + (target.width - size) / 2f),
            ObjectAnimator.ofFloat(image, View.Y, end[1] + (target.height - size) / 2f - offsetY)
        )
        set.duration = duration
        // This listener is added before the caller's listener.
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                parent.removeView(image)
            }
        })
        listener?.let { set.addListener(it) }
        set.start()
    }

    private fun positionIn(parent: View, view: View): IntArray {
        val p = IntArray(2)
        val v = IntArray(2)
        parent.getLocationInWindow(p)
        view.getLocationInWindow(v)
        // A view's window position minus the parent's window position gives its offset inside the
        // parent. For example, a view at 300,800 in a parent at 0,200 gives 300,600.
        return intArrayOf(v[0] - p[0], v[1] - p[1])
    }

    private companion object {
        const val COIN_DP = 24
    }
}
