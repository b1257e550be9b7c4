/*
 * A base dialog fragment whose markDoubleClaimed does nothing unless a subclass overrides it.
 */
package dialogs

import androidx.fragment.app.DialogFragment

/**
 * A reward dialog whose host can double the reward with a rewarded ad.
 */
abstract class BaseDialog : DialogFragment() {
    open fun markDoubleClaimed(reward: Int) {
    }
}
