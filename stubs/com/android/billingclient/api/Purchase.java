/* Stand-in for Play Billing's Purchase (not served here): read from the purchase JSON; only tests make one. */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    /** JSON purchaseState 4 means pending; anything else counts as purchased. */
    private static final int JSON_STATE_PENDING = 4;
    private static final int STATE_PENDING = 2;

    private final String originalJson;
    private final String signature;
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    /**
     * This field is not final, so BillingClient.acknowledgePurchase in this stub flips it on the
     * owned object; a real Purchase is a fixed snapshot of its JSON and shows the change only
     * after a fresh query.
     */
    boolean acknowledged;

    /**
     * Reads "productId" or "productIds", "purchaseToken", "purchaseState" and "acknowledged"
     * (false when absent) from the JSON.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        List<String> ids = new ArrayList<>();
        JSONArray array = json.optJSONArray("productIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } else if (json.has("productId")) {
            ids.add(json.getString("productId"));
        }
        this.products = Collections.unmodifiableList(ids);
        this.purchaseState = json.optInt("purchaseState", 0) == JSON_STATE_PENDING
                ? STATE_PENDING : PurchaseState.PURCHASED;
        this.purchaseToken = json.optString("purchaseToken", "");
        this.acknowledged = json.optBoolean("acknowledged", false);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
