/*
 * Gives tour steps the pulse for their ring; TourGuide starts it when a step shows and clears it
 * when the next step shows or the tour is dismissed.
 */
package app.guide

import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object TourAnimations {
    /**
     * The pulse of res/anim/alpha_pulse (alpha 1.0 to 0.4 and back, 700 ms each way, for as long as
     * the step shows), built here because no Context is at hand. Each call gives a new animation,
     * so every step runs its own.
     */
    fun defaultAnimation(): Animation = AlphaAnimation(1.0f, 0.4f).apply {
        duration = 700
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    }
}
