/*
 * Purchase results go to listeners through these two callbacks.
 */
package purchases;

import com.android.billingclient.api.Purchase;

/**
 * Told by BillingManager when a purchase has been granted or has failed.
 */
public interface PurchaseListener {
    void onPurchaseCompleted(Purchase purchase);

    void onPurchaseFailed(CharSequence message);
}
