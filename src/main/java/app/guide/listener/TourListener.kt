/*
 * TourGuide calls onShow from showStep with the step's sorted index, and onDismiss from dismiss.
 */
package app.guide.listener

/**
 * Follows a tour: onShow gets the index of each step as it shows, onDismiss comes once when the
 * tour ends, after its last step or when it is closed.
 */
interface TourListener {
    fun onShow(i: Int)

    fun onDismiss()
}
