/*
 * The chest dialog reaches its host's view, sounds, double-reward ad and closing through this
 * contract.
 */
package dialogs

import android.view.View
import app.crossword.SoundPlayer

/**
 * The screen that shows the daily chest: the view holding its hint counter, its sounds, the
 * rewarded ad that doubles the reward, and the end of the dialog.
 */
interface RewardChestHost {
    val rootView: View?
    val soundPlayer: SoundPlayer?

    fun showDoubleRewardAd(reward: Int)

    fun onChestDismissed()
}
