/*
 * Kotlin View extensions fade a view in or out with ViewPropertyAnimator and toggle its
 * visibility. ViewAnimations exposes setVisible to Java callers as a static method.
 */
package app.crossword

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * The view is set to GONE only when the fade ends, so it stays in the layout while fading.
 */
internal fun View.fadeOut(duration: Long = 300) {
    clearAnimation()
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
}


/**
 * Alpha is reset to 0 first, so each fade starts from fully transparent; the view requests focus
 * when the fade ends.
 */
internal fun View.fadeIn(duration: Long = 300) {
    alpha = 0f
    visibility = View.VISIBLE
    clearAnimation()
    animate()
        .alpha(1f)
        .setDuration(duration)
        .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                requestFocus()
            }
        })
}

internal fun View.setVisible(flag: Boolean) {
    visibility = if (flag) View.VISIBLE else View.GONE
}

object ViewAnimations {
    @JvmStatic
    fun setVisible(view: View, flag: Boolean) = view.setVisible(flag)
}
