/*
 * Implementers get onReward with the number of hints once a rewarded ad has paid out.
 */
package dialogs

/**
 * A dialog that is told the hints a rewarded ad gave.
 */
interface RewardCallback {
    fun onReward(count: Int)
}
