/*
 * A single-method callback run when a tour ends; a Kotlin lambda can implement it.
 */
package app.action

/**
 * An action a tour runs when it finishes.
 */
fun interface TourAction {
    fun run()
}
