/*
 * Shows a store screen with four product rows and a bottom button, fed by BillingManager product
 * details and MobileAdsManager rewarded ads. onCreate injects dependencies, registers a purchase
 * listener and this activity as an ad listener, and reads the product ids. onResume refreshes
 * billing and subscribes to product details, which redraws the rows whenever a non-empty list
 * arrives. Purchase results come back through purchaseListener, which uses the buyClicked and
 * noAdClicked flags, saved across recreation, to decide whether to thank the user and close or to
 * update the bottom button. A non-buyer's hint count is observed between onStart and onStop.
 */
package com.belmelor.android.crossword.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsWrapper
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.MobileAdsManager.RewardListener
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import logging.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.layout.ActivityStoreBinding
import billing.BillingManager
import purchases.PurchaseListener
import billing.RemoteConfig
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import io.reactivex.disposables.Disposables

/**
 * Implements RewardListener so adHelper can report earned hints here; it is registered in onCreate
 * and removed in onDestroy.
 */
class StoreActivity : AppCompatActivity(), RewardListener {

    companion object {
    }

    lateinit var prefs: SharedPrefsSettings

    lateinit var storeHelper: BillingManager

    lateinit var analyticsWrapper: AnalyticsWrapper

    lateinit var remoteConfigManager: RemoteConfig

    lateinit var adHelper: MobileAdsManager

    lateinit var soundHelper: SoundPlayer

    /**
     * Product ids in display order; index i maps to row item(i+1) in both onSkuClick and
     * updateLayouts, so it must be assigned before the first updateLayouts call.
     */
    private lateinit var skus: List<String>

    /**
     * Holds launchPurchaseFlow's result for a product row; when a purchase completes, this flag is
     * checked before noAdClicked, so a completed row purchase closes the screen.
     */
    private var buyClicked = false

    /**
     * Set by the remove-ads button; a completed purchase then refreshes the bottom button and hint
     * text instead of closing.
     */
    private var noAdClicked = false

    private lateinit var binding: ActivityStoreBinding

    /**
     * Comes from the "novideo" intent extra; when true, buyers never get the rewarded-video
     * button.
     */
    private var noVideo = false

    /**
     * Starts as an empty disposable so onStop and onPause can dispose unconditionally, even when
     * onStart skipped subscribing for a buyer.
     */
    private var startDisposable = Disposables.empty()

    private var resumeDisposable = Disposables.empty()

    private var pauseDisposable = Disposables.empty()

    /**
     * Latest product details from observeProducts; it is replaced wholesale only when a non-empty
     * list arrives.
     */
    private val purchases = mutableListOf<ProductDetails>()

    private val purchaseListener = object : PurchaseListener {
        override fun onPurchaseCompleted(purchase: Purchase) {
            // Touches views and may call finish, so the work runs on the UI thread.
            runOnUiThread {
                if (buyClicked) {
                    App.showToast(this@StoreActivity, getString(R.string.thanks))
                    soundHelper.playFeedback(2)
                    finish()
                } else if (noAdClicked) {
                    updateBottomButton()
                    binding.hintsText.text = getString(R.string.removed_done)
                }
            }
        }

        override fun onPurchaseFailed(msg: CharSequence) {
            noAdClicked = false
            buyClicked = false
            // A cancelled purchase dialog shows no toast; every other message is reported through
            // showErrorIfNeeded.
            if (msg != "USER_CANCELED") {
                showErrorIfNeeded(msg)
            }
        }
    }

    /**
     * Maps a row's view id to its product id; an unknown id returns before logging. The checkout
     * is logged before the lookup, so a tap made before the details load is logged but starts
     * nothing.
     */
    private fun onSkuClick(view: View) {
        val id = view.id
        val skuId = when (id) {
            R.id.item1 -> {
                skus[0]
            }

            R.id.item2 -> {
                skus[1]
            }

            R.id.item3 -> {
                skus[2]
            }

            R.id.item4 -> {
                skus[3]
            }

            else -> return
        }
        analyticsWrapper.logCheckout(skuId)
        val skuDetails = purchases.firstOrNull { it.productId == skuId }
        skuDetails?.let {
            buyClicked = storeHelper.launchPurchaseFlow(it, this)
            DebugLog.debug("startPurchaseFlow: %s", buyClicked)
        }
    }

    private fun showErrorIfNeeded(error: CharSequence) {
        DebugLog.debug("displayAnErrorIfNeeded %s", error)
        // Skips the toast and spinner change once the activity is closing.
        if (isFinishing) {
            return
        }
        runOnUiThread {
            binding.progress.visibility = View.GONE
            App.showToast(this@StoreActivity, error)
        }
    }

    /**
     * With no details, this shows the spinner and hides every row. Otherwise it fills only the
     * rows whose id has matching details and leaves the other rows as they were.
     */
    private fun updateLayouts() {
        if (isFinishing) {
            return
        }
        val items = arrayOf(binding.item1, binding.item2, binding.item3, binding.item4)
        if (!ActivityUtils.hasItems(purchases)) {
            binding.progress.visibility = View.VISIBLE
            for (i in 0..3) {
                items[i].visibility = View.INVISIBLE
            }
        } else {
            binding.progress.visibility = View.GONE
            val titles = arrayOf(binding.title1, binding.title2, binding.title3, binding.title4)
            val descriptions = arrayOf(binding.description1, binding.description2, binding.description3, binding.description4)
            val prices = arrayOf(binding.price1, binding.price2, binding.price3, binding.price4)
            skus.forEachIndexed { i, key ->
                val sku = purchases.firstOrNull { it.productId == key }

                sku?.apply {
                    items[i].visibility = View.VISIBLE
                    titles[i].text = storeHelper.stripParentheticalSuffix(title)
                    prices[i].text = oneTimePurchaseOfferDetails!!.formattedPrice
                    descriptions[i].text = description
                    // The first row's description is never shown; rows 2 to 4 show theirs only
                    // when it is non-empty.
                    descriptions[i].visibility = if (i > 0 && ActivityUtils.isNotEmpty(description)) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
            }
        }
        // Runs in both branches, so the bottom button follows every redraw.
        updateBottomButton()
    }

    /**
     * For a non-buyer with remove-ads details, this shows the offer only when a price exists and
     * otherwise leaves the visibility unchanged; null details hide it. For a buyer, it offers a
     * rewarded video instead.
     */
    private fun updateBottomButton() {
        val owning = prefs.isBuyer
        if (!owning) {
            val removeAdsDetails = storeHelper.removeAdsDetails
            removeAdsDetails?.let {
                val price = it.oneTimePurchaseOfferDetails?.formattedPrice
                val title = storeHelper.stripParentheticalSuffix(it.title)
                if (price != null) {
                    binding.bottomButton.visibility = View.VISIBLE
                    binding.bottomTitle.text = title
                    binding.bottomPrice.text = price
                    binding.bottomButton.setOnClickListener {
                        analyticsWrapper.logCheckout(removeAdsDetails.productId)
                        noAdClicked = true
                        storeHelper.launchPurchaseFlow(removeAdsDetails, this@StoreActivity)
                    }
                }
            } ?: run {
                binding.bottomButton.visibility = View.GONE
            }
        } else {
            // Buyers are offered a rewarded video for extra hints instead
            val rewardedAvailable = adHelper.hasAd() && !noVideo
            if (rewardedAvailable) {
                binding.bottomButton.visibility = View.VISIBLE
                binding.bottomPrice.text = getString(R.string.watch_video)
                // The count picks the plural form and is also the format argument, so 3 gives the
                // plural text containing "3".
                val hintsRecharge = remoteConfigManager.rewardCount
                binding.bottomTitle.text = resources.getQuantityString(
                    R.plurals.hints_recharge,
                    hintsRecharge, hintsRecharge,
                )
                // The reward arrives later through onReward.
                binding.bottomButton.setOnClickListener { adHelper.showRewarded(this) }
            } else {
                binding.bottomButton.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the hints; a non-buyer's hint text then updates through the hintsObservable
     * subscription. The sound index is hints minus one, so 3 hints plays feedback 2.
     */
    override fun onReward(hints: Int) {
        prefs.addHints(hints)
        soundHelper.playFeedback(hints - 1)
        App.showToast(this@StoreActivity, getString(R.string.thanks))
    }

    override fun onAdDismissed() {
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that closing the screen plays no exit animation.
        overridePendingTransition(0, 0)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStoreBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)

        val component = (applicationContext as App).appComponent
        component.injectStoreActivity(this)
        adHelper.initialize(this)
        noVideo = intent.getBooleanExtra("novideo", false)

        // Restores the click flags so that a purchase finishing after recreation is still handled
        // as a row or remove-ads purchase.
        buyClicked = savedInstanceState?.getBoolean("buyClicked") ?: false
        noAdClicked = savedInstanceState?.getBoolean("noAdClicked") ?: false

        val displayMetrics = ActivityUtils.getDisplayMetrics(this)
        // Uses the shorter screen side so the panel width is the same in both orientations:
        // 1080x2340 gives 1080 * 0.85 = 918 px.
        val width = displayMetrics.widthPixels.coerceAtMost(displayMetrics.heightPixels)
        binding.container.layoutParams.width = (width * 0.85).toInt()

        binding.closeButton.setOnClickListener { finish() }
        // Tapping outside the panel, on the root, closes the store just as the close button does.
        binding.rootLayout.setOnClickListener { finish() }

        binding.item1.setOnClickListener { onSkuClick(it) }
        binding.item2.setOnClickListener { onSkuClick(it) }
        binding.item3.setOnClickListener { onSkuClick(it) }
        binding.item4.setOnClickListener { onSkuClick(it) }
        // When the flag is off, the rows keep the older background drawable.
        if (!remoteConfigManager.isNewStoreLayout) {
            binding.item1.setBackgroundResource(R.drawable.store_background_prev)
            binding.item2.setBackgroundResource(R.drawable.store_background_prev)
            binding.item3.setBackgroundResource(R.drawable.store_background_prev)
            binding.item4.setBackgroundResource(R.drawable.store_background_prev)
        }
        // Registered here and removed in onDestroy, so purchase callbacks reach only a live
        // activity.
        storeHelper.listeners.add(purchaseListener)
        adHelper.addListener(this)
        skus = storeHelper.productIds
        // The purchases list is still empty at this point; it is filled by the subscription in
        // onResume.
        updateLayouts()
    }

    override fun onDestroy() {
        adHelper.removeListener(this)
        storeHelper.listeners.remove(purchaseListener)
        super.onDestroy()
    }

    @SuppressLint("CheckResult")
    override fun onPause() {
        super.onPause()
        pauseDisposable.dispose()
        // Stops product updates from reaching the views while paused; onResume subscribes again.
        resumeDisposable.dispose()
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
        // Refreshes billing before subscribing so that new product details reach the fresh
        // subscription.
        storeHelper.refreshBilling()
        resumeDisposable = storeHelper.observeProducts()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isNotEmpty()) {
                    purchases.clear()
                    purchases.addAll(it)
                    updateLayouts()
                } else {
                    // An empty emission keeps the rows already drawn and only shows the spinner.
                    binding.progress.visibility = View.VISIBLE
                }
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("buyClicked", buyClicked)
        outState.putBoolean("noAdClicked", noAdClicked)
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        // Buyers get fixed text and no hints subscription.
        if (prefs.isBuyer) {
            binding.hintsText.text = getString(R.string.removed_done)
        } else {
            startDisposable = prefs.hintsObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    binding.hintsText.text = getString(R.string.hints_number, it)
                }
        }
    }

    override fun onStop() {
        super.onStop()
        // Ends the hints subscription begun in onStart; for buyers this disposes the existing
        // disposable.
        startDisposable.dispose()
    }
}
