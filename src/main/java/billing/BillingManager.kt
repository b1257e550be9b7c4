package billing

import B0.b_2
import B0.h_2
import B0.j_2
import B0.k_2
import B0.o_2
import B0.q_2
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.crossword.ActivityUtils
import app.crossword.LevelCatalog
import app.crossword.SharedPrefsSettings
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.a_2
import com.android.billingclient.api.c_2
import com.android.billingclient.api.d_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import purchases.PurchaseListener
import purchases.PurchaseVerifier
import p4.Observable
import analytics.AnalyticsWrapper

class BillingManager(
    ctx: Context,
    private val remoteConfigManager: RemoteConfig,
    private val analyticsWrapper: AnalyticsWrapper,
    private val prefs: SharedPrefsSettings
) {

    private val context: Context = ctx

    val listeners: MutableSet<PurchaseListener> = HashSet()

    private val purchasesUpdatedListener = o_2 { billingResult, purchases ->
        onPurchasesUpdated(billingResult, purchases)
    }

    private val billingClient = a_2.f(ctx)
        .d(purchasesUpdatedListener)
        .c(e_2.c().b().a())
        .a()

    private val productsSubject = N4.a_2.H<List<f_2>>()
    val productIds: List<String> get() = if (remoteConfigManager.getProductListVariant() == 1) {
         LevelCatalog.getHintPackKeys()
    } else  {
        LevelCatalog.getHintPackKeysAlt()
    }

    init {
        productsSubject.c(emptyList())
        startBillingConnection()
    }

    private fun processPurchases(purchases: Set<Purchase>) {
        G5.a_2.a("processPurchases: %s", purchases.joinToString { purchase -> purchase.b().firstOrNull() ?: "null" })

        for (purchase in purchases) {
            // Only purchases with state code 1 that pass signature verification are granted;
            // anything else is skipped silently.
            if (purchase.c() == 1 && isPurchaseValid(purchase)) {
                val sku = purchase.b().firstOrNull()
                // limited_offer1 and remove_ads are acknowledged and kept, while every other
                // product is consumed so it can be bought again.
                if (sku != "limited_offer1" && sku != "remove_ads") {
                    consumePurchase(purchase)
                } else {
                    acknowledgePurchase(purchase)
                }
            }
        }
    }

    fun refreshBilling() {
        if (!billingClient.d()) {
            startBillingConnection()
        } else {
            queryProductDetails()
            queryInAppPurchases()
        }
    }

    private fun onPurchasesUpdated(billingResult: d_2, purchases: List<Purchase>?) {
        G5.a_2.a("onPurchasesUpdated %s", purchases?.size)
        when (billingResult.b()) {
            // A null purchase list with code 0 does nothing.
            0 -> purchases?.toSet()?.let { processPurchases(it) }
            1 -> {
                G5.a_2.a("USER_CANCELED")
                for (listener in listeners) {
                    listener.onPurchaseFailed("USER_CANCELED")
                }
            }
            else -> for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(billingResult.b()))
            }
        }
    }

    private fun queryInAppPurchases() {
        billingClient.i(
            q_2.a().b("inapp").a()
        ) { billingResult, purchaseList ->
            onInAppPurchasesQueried(billingResult, purchaseList)
        }
    }

    private fun onInAppPurchasesQueried(billingResult: d_2, purchaseList: List<Purchase>) {
        // Purchases are processed even when the result code is non-zero, before failures are
        // reported.
        processPurchases(purchaseList.toSet())
        if (billingResult.b() != 0) {
            for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(billingResult.b()))
            }
        }
    }

    private fun resetPendingHints() {
        // Pending hints are granted only once, because sona is set to -1 afterwards.
        if (prefs.sona > 0) {


            val hints = remoteConfigManager.getLimitedOfferHints();
            prefs.addHints(hints)
            prefs.sona = -1
        }
    }

    private fun startBillingConnection() {
        billingClient.j(object : h_2 {
            override fun onBillingServiceDisconnected() {
                G5.a_2.a("onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(billingResult: d_2) {
                G5.a_2.a("onBillingSetupFinished")
                // Product and purchase queries run only after a successful setup, so
                // refreshBilling reaches them through this callback when disconnected.
                if (billingResult.b() == 0) {
                    queryProductDetails()
                    queryInAppPurchases()
                }
            }
        })
    }

    private fun getBillingErrorMessage(code: Int): CharSequence {
        return when (code) {
            // Code 0 maps to an empty message.
            0 -> ""
            3 -> context.getText(2131886275)
            5 -> "DEVELOPER_ERROR"
            else -> context.getText(2131886274)
        }
    }

    private fun consumePurchase(purchase: Purchase) {
        val consumeParams = j_2.b()
            .b(purchase.d())
            .a()
        val listener = k_2 { billingResult, _ ->
            onConsumeResponse(purchase, billingResult)
        }
        billingClient.b(consumeParams, listener)
    }

    private fun onConsumeResponse(purchase: Purchase, billingResult: d_2) {
        if (billingResult.b() == 0) {
            val sku = purchase.b().firstOrNull()
            G5.a_2.a("Consumption successful. Provisioning. %s", sku)
            var hints: Int? = null
            // A SKU such as "hints_100" grants 100 hints. A non-numeric part such as "hints_x"
            // falls back to the 50 passed as the default, as does a SKU without the prefix.
            if (sku?.startsWith("hints_") == true) {
                val hintString = sku.split("_")
                if (hintString.size > 1) {
                    hints = ActivityUtils.parseIntOrDefault(hintString[1], 50)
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
            G5.a_2.a(billingResult.a())
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseFailed(getBillingErrorMessage(billingResult.b()))
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase) {
        val sku = purchase.b().firstOrNull()

        if (purchase.f()) {
            G5.a_2.a("isAcknowledged %s", sku)
            // Buyer status and pending hints are restored only once for an already-acknowledged
            // purchase, so later queries do not add hints again.
            if (!prefs.isBuyer) {
                prefs.setBuyer(true)
                resetPendingHints()
            }
            return
        }

        val acknowledgePurchaseParams = B0.a_2.b()
            .b(purchase.d())
            .a()
        val listener = b_2 { billingResult ->
            onAcknowledgeResponse(sku, purchase, billingResult)
        }
        billingClient.a(acknowledgePurchaseParams, listener)
    }

    private fun onAcknowledgeResponse(sku: String?, purchase: Purchase, billingResult: d_2) {
        if (billingResult.b() == 0) {
            G5.a_2.a("Acknowledge successful")
            prefs.setBuyer(true)
            // Only limited_offer1 carries pending hints. remove_ads only marks the user as a
            // buyer.
            if (sku == "limited_offer1") {
                resetPendingHints()
            }
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseCompleted(purchase)
            }
            analyticsWrapper.logPurchase(sku ?: "unknown_sku")
        } else {
            G5.a_2.a(billingResult.a())
            for (purchasesListener in listeners) {
                purchasesListener.onPurchaseFailed(getBillingErrorMessage(billingResult.b()))
            }
        }
    }

    // Scans backwards from the end and returns the index of the '(' that balances the final ')'
    private fun findMatchingOpenParen(input: String): Int {
        var depth = 0
        for (k in input.length - 1 downTo 0) {
            val c = input[k]
            if (c == ')') {
                depth++
            } else if (c == '(') {
                depth--
            }
            // Returns at the first index where depth reaches 0. For "a (b) (c)" this is the '('
            // before "c". If the string never balances, the result is -1.
            if (depth == 0) {
                return k
            }
        }
        return -1
    }


    private fun isPurchaseValid(purchase: Purchase): Boolean {
        // feedbackAddress is decrypted on every call, since it is a getter rather than a stored
        // value.
        return PurchaseVerifier.verifyPurchase(feedbackAddress, purchase.a(), purchase.e())
    }

    /**
     * The two kept products are appended so limitedOfferDetails and removeAdsDetails can find
     * their details.
     */
    private fun queryProductDetails() {
        // Combine all product keys
        val allProductIds = productIds + "limited_offer1" + "remove_ads"

        // Build list of QueryProductDetailsParams.Product
        val productList = allProductIds.map { productId ->
            g_2.b_2.a()
                .b(productId)
                .c("inapp")
                .a()
        }

        // Build the query
        val queryProductDetailsParams = g_2.a()
            .b(productList)
            .a()

        // Run the async query
        billingClient.g(queryProductDetailsParams) { billingResult, productDetailsList ->
            onProductDetailsResponse(billingResult, productDetailsList)
        }
    }


    private fun onProductDetailsResponse(
        billingResult: d_2,
        productDetailsList: List<f_2>
    ) {
        G5.a_2.a("onSkuDetailsResponse")
        // An empty response is ignored, so the last non-empty list stays in the subject.
        if (productDetailsList.isNotEmpty()) {
            productsSubject.c(productDetailsList)
        }
    }

    val limitedOfferDetails: f_2?
        get() = productsSubject.J()?.firstOrNull { it.c() == "limited_offer1" }

    val removeAdsDetails: f_2?
        get() = productsSubject.J()?.firstOrNull { it.c() == "remove_ads" }

    fun observeProducts(): Observable<List<f_2>> {
        return productsSubject.p()
    }

    companion object {
        val feedbackAddress: String
            get() = StringCipher.decrypt(
                "ISA9JzsLbykjCg4CKAwEJlAbHiEuPCkvNSQ9Im82WSwoOgklLgYiL28yKixeUUYBNjVqUwk0DEEDJAE3LR4YFw01LgtHUkYAWCFWPSxcKQVbUx0lTykfJF09BFIIUGwLMFs9PncGIwUEPx4wWykrUAQwBEpnHxZZVSFxJQ47JhYaCR4vHlgMLEYtXDEbHV0QDBcIJAQrWjFYGx8FBjwiM2k1LhwKQzIlBVIiNmwmOQA8JDgmJTlEK1lCICQhN1UMDBxZMDc3GSYQCQQKWCIsAC8+GBEDDg85fxEAKysTLBYAC29XMwwsXC0MJy0LDxoOWw8OPDJOBBEZLC8cVxA5Fz43Gw1rDTpfNVgVU1kYdkwZCC4QLy9UCFhcWUhaKlVQDQ86EV4UMgsBO3YPACwsFEs6LiIWWx5dWQNWEDNaVx4VPi5KOBRgGQI5LyUmTj8TTSUDFFM9A1caJgUDaUw5Qi49ARZKLGYTE1wxGCETFyssI14IGFoeOyIVNyNGNi09MCIJIywwKC4=",
                "contact@studio.example"
            )
    }

    val hasLimitedOffer: Boolean
        get() = limitedOfferDetails != null

    fun launchPurchaseFlow(sku: f_2, activity: Activity): Boolean {
        // When disconnected, this only starts reconnecting and returns false, so the caller must
        // try again later.
        if (!billingClient.d()) {
            startBillingConnection()
            return false
        }
        // Build the list of product params
        val productParamsList = listOf(
            c_2.b_2
                .a()
                .b(sku)
                .a()
        )

// Build the billing flow params
        val params = c_2.a()
            .b(productParamsList)
            .a()

// Launch the billing flow
        val responseCode = billingClient.e(activity, params)
        if (responseCode.b() != 0) {
            G5.a_2.a("ERROR!!!")
            for (listener in listeners) {
                listener.onPurchaseFailed(getBillingErrorMessage(responseCode.b()))
            }
            return false
        }
        return true
    }


    fun stripParentheticalSuffix(title: String): String {
        if (TextUtils.isEmpty(title)) {
            return ""
        }

        // Only a trailing ')' is treated as a suffix. "Pack (50)" becomes "Pack", and "Pack (50)
        // x" is returned unchanged.
        if (title[title.length - 1] != ')') {
            return title
        }

        val openParenIndex = findMatchingOpenParen(title)

        // An index of 0 or -1 keeps the title whole, so "(50)" is never stripped to empty.
        return if (openParenIndex > 0) {
            title.substring(0, openParenIndex).trim { it <= ' ' }
        } else title
    }
}
