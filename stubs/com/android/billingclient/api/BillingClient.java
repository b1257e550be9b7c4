/* Stand-in for Play Billing's BillingClient (not served here): connects at once, lists products, owns no purchase. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases having been called,
         * whereas Play Billing's build() throws in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Purchases owned on this device. Empty unless a test adds one. */
    private static final List<Purchase> owned = new ArrayList<>();

    /** Test hook: makes the next purchase queries answer this purchase. The app never calls it. */
    public static void addPurchaseForTest(Purchase purchase) {
        synchronized (owned) {
            owned.add(purchase);
        }
    }

    /** Test hook: forgets every purchase a test added. */
    public static void clearPurchasesForTest() {
        synchronized (owned) {
            owned.clear();
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        // Connection always succeeds here, without contacting Google Play, and
        // onBillingServiceDisconnected is never called; Play Billing can report setup errors or
        // lose the service.
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        // Every requested id yields details made up from the id, even ids no store lists, and no
        // ready check comes first.
        for (QueryProductDetailsParams.Product product : params.products()) {
            list.add(new ProductDetails(product.productId()));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        // The product type is ignored, so every owned purchase comes back; nothing checks that the
        // client is connected.
        List<Purchase> list;
        synchronized (owned) {
            list = new ArrayList<>(owned);
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken();
        boolean found = false;
        synchronized (owned) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (token != null && token.equals(it.next().getPurchaseToken())) {
                    it.remove();
                    found = true;
                    break;
                }
            }
        }
        int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(result(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        String token = params.purchaseToken();
        boolean found = false;
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (token != null && token.equals(purchase.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    found = true;
                }
            }
        }
        int code = found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }

    /** The flow starts, and the user always backs out of it: nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (purchasesListener != null) {
            post(() -> purchasesListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in billing: code " + code);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
