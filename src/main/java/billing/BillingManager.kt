/*
 * Runs Google Play in-app billing for hint packs, a limited offer and ad removal, and grants
 * rewards in the stored settings. Construction builds the client and connects, and a successful
 * setup queries both product details and owned purchases. Purchases from a finished flow or from
 * the owned-purchases query pass through processPurchases. It consumes or acknowledges each one,
 * and the async response then credits hints, marks the user as a buyer, notifies listeners and
 * logs analytics. Product details are cached in a BehaviorSubject that getters and observers read.
 */
package billing

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.crossword.ActivityUtils
import app.crossword.LevelCatalog
import app.crossword.SharedPrefsSettings
import com.belmelor.android.crossword.R
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import purchases.PurchaseListener
import purchases.PurchaseVerifier
import io.reactivex.Observable
import analytics.AnalyticsWrapper

class BillingManager(
    ctx: Context,
    private val remoteConfigManager: RemoteConfig,
    private val analyticsWrapper: AnalyticsWrapper,
    private val prefs: SharedPrefsSettings
) {

    private val context: Context = ctx

    /**
     * Registered listeners get completion and failure callbacks from the billing callbacks;
     * callers add and remove entries themselves.
     */
    val listeners: MutableSet<PurchaseListener> = HashSet()

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    /**
     * The client must be built before the init block runs, since startBillingConnection uses it;
     * Kotlin runs property initializers and init in declaration order.
     */
    private val billingClient = BillingClient.newBuilder(ctx)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /**
     * Seeded with an empty list in init, so its value is never null before product details arrive.
     */
    private val productsSubject = BehaviorSubject.create<List<ProductDetails>>()
    /**
     * Re-evaluated on every access, so a remote config change alters the next product query;
     * variant 1 picks one key list and any other value picks the alternate.
     */
    val productIds: List<String> get() = if (remoteConfigManager.getProductListVariant() == 1) {
         LevelCatalog.getHintPackKeys()
    } else  {
        LevelCatalog.getHintPackKeysAlt()
    }

    init {
        productsSubject.onNext(emptyList())
        startBillingConnection()
    }

    /**
     * Only purchases in state 1 (PURCHASED) that pass signature verification are handled, so
     * pending ones wait for a later update. The two fixed product ids are acknowledged and kept as
     * one-time ownership. Every other id, including a purchase with no product id, is consumed so
     * it can be bought again.
     */
    private fun processPurchases(purchases: Set<Purchase>) {
        Timber.d("processPurchases: %s", purchases.joinToString { purchase -> purchase.products.firstOrNull() ?: "null" })

        for (purchase in purchases) {
            if (purchase.purchaseState == 1 && isPurchaseValid(purchase)) {
                val sku = purchase.products.firstOrNull()
                if (sku != "limited_offer1" && sku != "remove_ads") {
                    consumePurchase(purchase)
                } else {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    /**
     * When the client is disconnected, reconnecting is enough, because a successful setup runs
     * both queries itself.
     */
    fun refreshBilling() {
        if (!billingClient.isReady) {
            startBillingConnection()
        } else {
            queryProductDetails()
            queryInAppPurchases()
        }
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Timber.d("onPurchasesUpdated %s", purchases?.size)
        // Code 0 is OK, 1 is USER_CANCELED; an OK result with a null list does nothing.
        when (billingResult.responseCode) {
            0 -> purchases?.toSet()?.let { processPurchases(it) }
            1 -> {
                Timber.d("USER_CANCELED")
                for (listener in listeners) {
                    listener.onPurchaseFailed("USER_CANCELED")
                }
            }
            else -> for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(billingResult.responseCode))
            }
        }
    }

    private fun queryInAppPurchases() {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("inapp").build()
        ) { billingResult, purchaseList ->
            onInAppPurchasesQueried(billingResult, purchaseList)
        }
    }

    /**
     * Purchases are processed even when the response code is an error, and listeners are told of
     * the failure afterwards.
     */
    private fun onInAppPurchasesQueried(billingResult: BillingResult, purchaseList: List<Purchase>) {
        processPurchases(purchaseList.toSet())
        if (billingResult.responseCode != 0) {
            for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(billingResult.responseCode))
            }
        }
    }

    /**
     * Runs only while sona is positive; setting it to -1 afterwards stops the limited-offer hints
     * from being granted twice.
     */
    private fun grantPendingHints() {
        if (prefs.sona > 0) {


            val hints = remoteConfigManager.getLimitedOfferHints()
            prefs.addHints(hints)
            prefs.sona = -1
        }
    }

    private fun startBillingConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Timber.d("onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Timber.d("onBillingSetupFinished")
                if (billingResult.responseCode == 0) {
                    queryProductDetails()
                    queryInAppPurchases()
                }
            }
        })
    }

    /**
     * 0 is OK and gives an empty message, 3 is BILLING_UNAVAILABLE and 5 is DEVELOPER_ERROR; every
     * other code maps to the generic billing error text.
     */
    private fun getBillingErrorMessage(code: Int): CharSequence {
        return when (code) {
            0 -> ""
            3 -> context.getText(R.string.billing_unavailable)
            5 -> "DEVELOPER_ERROR"
            else -> context.getText(R.string.billing_error)
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val listener = ConsumeResponseListener { billingResult, _ ->
            onConsumeResponse(purchase, billingResult)
        }
        billingClient.consumeAsync(consumeParams, listener)
    }

    /**
     * The hint count comes from the product id: "hints_100" splits into ["hints", "100"] and
     * parses the second part, with 50 passed to parseInt as its second argument. Ids without the
     * prefix fall back to 50 hints.
     */
    private fun onConsumeResponse(purchase: Purchase, billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            val sku = purchase.products.firstOrNull()
            Timber.d("Consumption successful. Provisioning. %s", sku)
            var hints: Int? = null
            if (sku?.startsWith("hints_") == true) {
                val hintString = sku.split("_")
                if (hintString.size > 1) {
                    hints = ActivityUtils.parseInt(hintString[1], 50)
                }
            }
            val hintsInt = hints ?: 50
            prefs.addHints(hintsInt)
            prefs.setBuyer(true)

            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseCompleted(purchase)
            }
            analyticsWrapper.logPurchase(sku ?: "unknown_sku")
        } else {
            Timber.d(billingResult.debugMessage)
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseFailed(getBillingErrorMessage(billingResult.responseCode))
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val sku = purchase.products.firstOrNull()

        // An already-acknowledged purchase makes no client call and notifies no listener; it only
        // sets the buyer flag and grants pending hints the first time it is seen.
        if (purchase.isAcknowledged) {
            Timber.d("isAcknowledged %s", sku)
            if (!prefs.isBuyer) {
                prefs.setBuyer(true)
                grantPendingHints()
            }
            return
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val listener = AcknowledgePurchaseResponseListener { billingResult ->
            onAcknowledgeResponse(sku, purchase, billingResult)
        }
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
    }

    private fun onAcknowledgeResponse(sku: String?, purchase: Purchase, billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            Timber.d("Acknowledge successful")
            prefs.setBuyer(true)
            // Pending hints are granted only for the limited offer, not for remove_ads.
            if (sku == "limited_offer1") {
                grantPendingHints()
            }
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseCompleted(purchase)
            }
            analyticsWrapper.logPurchase(sku ?: "unknown_sku")
        } else {
            Timber.d(billingResult.debugMessage)
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseFailed(getBillingErrorMessage(billingResult.responseCode))
            }
        }
    }

    // Scans backwards from the end and returns the index of the '(' that balances the final ')'
    private fun findMatchingOpenParen(input: String): Int {
        var depth = 0
        // Expects the last character to be ')': for "A (b (c))" the depth goes 1, 2, back to 1 at
        // the inner '(', and reaches 0 at index 2. Without a balancing '(', it returns -1.
        for (k in input.length - 1 downTo 0) {
            val c = input[k]
            if (c == ')') {
                depth++
            } else if (c == '(') {
                depth--
            }
            if (depth == 0) {
                return k
            }
        }
        return -1
    }


    private fun isPurchaseValid(purchase: Purchase): Boolean {
        // feedbackAddress is passed as the verifier's first argument together with the purchase
        // JSON and its signature.
        return PurchaseVerifier.verifyPurchase(feedbackAddress, purchase.originalJson, purchase.signature)
    }

    private fun queryProductDetails() {
        // Combine all product keys
        val allProductIds = productIds + "limited_offer1" + "remove_ads"

        // Build list of QueryProductDetailsParams.Product
        val productList = allProductIds.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType("inapp")
                .build()
        }

        // Build the query
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // Run the async query
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            onProductDetailsResponse(billingResult, productDetailsList)
        }
    }


    private fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        Timber.d("onSkuDetailsResponse")
        // An empty result leaves the previously cached list in place rather than clearing it.
        if (productDetailsList.isNotEmpty()) {
            productsSubject.onNext(productDetailsList)
        }
    }

    /**
     * Returns null until product details containing this id have arrived; hasLimitedOffer depends
     * on this.
     */
    val limitedOfferDetails: ProductDetails?
        get() = productsSubject.value?.firstOrNull { it.productId == "limited_offer1" }

    val removeAdsDetails: ProductDetails?
        get() = productsSubject.value?.firstOrNull { it.productId == "remove_ads" }

    fun isReady(): Boolean = billingClient.isReady

    /**
     * hide() gives subscribers a read-only stream; new subscribers get the latest list at once,
     * starting with the seeded empty one.
     */
    fun observeProducts(): Observable<List<ProductDetails>> {
        return productsSubject.hide()
    }

    companion object {
        /**
         * Computed again on each access by decrypting the embedded constant with the second
         * string.
         */
        val feedbackAddress: String
            get() = StringCipher.decrypt(
                "ISA9JzsLbykjCg4CKAwEJlAbHiEuPCkvNSQ9Im82WSwoOgklLgYiL28yKixeUUYBNjVqUwk0DEEDJAE3LR4YFw01LgtHUkYAWCFWPSxcKQVbUx0lTykfJF09BFIIUGwLMFs9PncGIwUEPx4wWykrUAQwBEpnHxZZVSFxJQ47JhYaCR4vHlgMLEYtXDEbHV0QDBcIJAQrWjFYGx8FBjwiM2k1LhwKQzIlBVIiNmwmOQA8JDgmJTlEK1lCICQhN1UMDBxZMDc3GSYQCQQKWCIsAC8+GBEDDg85fxEAKysTLBYAC29XMwwsXC0MJy0LDxoOWw8OPDJOBBEZLC8cVxA5Fz43Gw1rDTpfNVgVU1kYdkwZCC4QLy9UCFhcWUhaKlVQDQ86EV4UMgsBO3YPACwsFEs6LiIWWx5dWQNWEDNaVx4VPi5KOBRgGQI5LyUmTj8TTSUDFFM9A1caJgUDaUw5Qi49ARZKLGYTE1wxGCETFyssI14IGFoeOyIVNyNGNi09MCIJIywwKC4=",
                "contact@studio.example"
            )
    }

    val hasLimitedOffer: Boolean
        get() = limitedOfferDetails != null

    fun launchPurchaseFlow(sku: ProductDetails, activity: Activity): Boolean {
        // When disconnected, it starts reconnecting and returns false, so the caller must try
        // again later.
        if (!billingClient.isReady) {
            startBillingConnection()
            return false
        }
        // Build the list of product params
        val productParamsList = listOf(
            BillingFlowParams.ProductDetailsParams
                .newBuilder()
                .setProductDetails(sku)
                .build()
        )

// Build the billing flow params
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productParamsList)
            .build()

// Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, params)
        // A non-zero code means the flow did not open; when it does open, the outcome arrives
        // later through onPurchasesUpdated.
        if (billingResult.responseCode != 0) {
            Timber.d("ERROR!!!")
            for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(billingResult.responseCode))
            }
            return false
        }
        return true
    }


    /**
     * "Pack (50 hints)" becomes "Pack". Titles not ending in ')' are returned unchanged, and so
     * are titles whose matching '(' is at index 0 or is not found.
     */
    fun stripParentheticalSuffix(title: String): String {
        if (TextUtils.isEmpty(title)) {
            return ""
        }

        if (title[title.length - 1] != ')') {
            return title
        }

        val openParenIndex = findMatchingOpenParen(title)

        return if (openParenIndex > 0) {
            title.substring(0, openParenIndex).trim { it <= ' ' }
        } else title
    }
}
