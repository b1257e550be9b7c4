/*
 * Shows the limited offer as an alert. Its message carries the remotely set hint count and the
 * offer's store price. Its buy button logs a checkout and starts the store purchase for that
 * offer. The helper's services are filled in onCreate, which the fragment runs before
 * onCreateDialog, so the dialog can read them. However the dialog closes, the hosting activity
 * hears of it if it implements Listener.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R

/**
 * The limited offer between levels: a hint pack at its store price, bought through the store.
 * The host is told when the dialog closes.
 */
class OfferDialog : DialogFragment() {
    interface Listener {
        fun onOfferDialogDismissed(dialog: OfferDialog)
    }

    private val helper = DialogHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireContext().applicationContext as App).appComponent.injectDialogHelper(helper)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // If the offer details have not loaded, the message still shows without a price, and the
        // buy button only closes the dialog.
        val offer = helper.storeHelper.limitedOfferDetails
        val price = offer?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.offer_title)
            .setMessage(getString(R.string.offer_message, helper.remoteConfig.getLimitedOfferHints(), price))
            .setPositiveButton(R.string.offer_buy) { _, _ ->
                if (offer != null) {
                    helper.analyticsWrapper.logCheckout(offer.productId)
                    helper.storeHelper.launchPurchaseFlow(offer, requireActivity())
                }
            }
            .setNegativeButton(R.string.offer_close, null)
            .create()
        // The colour is set on show because the alert has no buttons to colour before then.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(requireArguments().getInt(KEY_COLOR))
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Listener)?.onOfferDialogDismissed(this)
    }

    companion object {
        private const val KEY_COLOR = "color"

        /**
         * The colour goes in the arguments so that a recreated fragment still has it. A dialog
         * built without this method has no arguments, and requireArguments throws when it is
         * shown.
         */
        fun newInstance(color: Int): OfferDialog {
            return OfferDialog().apply { arguments = Bundle().apply { putInt(KEY_COLOR, color) } }
        }
    }
}
