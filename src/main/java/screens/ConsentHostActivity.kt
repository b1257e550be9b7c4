/*
 * A screen showing consent is told through this when the player says no.
 */
package screens

/**
 * A screen that shows the consent dialog and is told when the player declines.
 */
interface ConsentHostActivity {
    fun onConsentDeclined()
}
