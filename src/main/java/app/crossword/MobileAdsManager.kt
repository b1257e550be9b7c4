/*
 * Loads and shows full-screen ads through the Google Mobile Ads SDK and a second source, adHelper,
 * and turns rewarded views into hint rewards. initialize starts the SDK as a Maybe with
 * SchedulerTransformers' schedulers. Only after it succeeds does loadAds request ads, and every
 * dismissal, failed show, resume or unsuccessful show call asks again. Each SDK ad slot keeps a
 * nullable reference, a loading flag and, for some slots, a load time. Callbacks clear the
 * reference after use, so the next loadAds refills it. Rewards reach the registered
 * RewardListeners as a percent value, and CloseListener hears when a rewarded ad closes.
 */
package app.crossword

import logging.DebugLog
import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.di.MenuModule
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import analytics.AnalyticsWrapper
import io.reactivex.Maybe
import java.util.HashSet

class MobileAdsManager(
    private val context: Context,
    analyticsWrapper: AnalyticsWrapper,
    private val prefs: SharedPrefsSettings,
    private val rcManager: RemoteConfig
) {
    /**
     * Registered listeners receive each reward's percent value and hear every interstitial
     * dismissal, from either ad source.
     */
    interface RewardListener {
        fun onReward(discountPercents: Int)
        fun onAdDismissed()
    }

    interface CloseListener {
        fun onClosed()
    }

    private var interstitialAd: InterstitialAd? = null
    private val interstitialCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            DebugLog.debug("onAdDismissedFullScreenContent interstitialListener")
            // The reference is cleared before listeners run, so one ad is never shown twice. The
            // counter grows only on dismissal, not on a failed show.
            interstitialAd = null

            for (l in listeners) {
                l.onAdDismissed()
            }

            //increase counter on close
            prefs.setClosedAdsCount(prefs.getClosedAdsCount() + 1)
            loadAds()
        }

        // A failed show still calls onAdDismissed on every listener, so a screen waiting for the
        // ad to end carries on.
        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
            DebugLog.info("onAdFailedToShowFullScreenContent interstitialListener ${p0.message}")
            interstitialAd = null
            for (l in listeners) {
                l.onAdDismissed()
            }
            loadAds()
        }
    }

    private var rewardedAd: RewardedAd? = null
    private val rewardedCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedAd = null
            loadAds()
            // The reload is requested before the close listener runs.
            closeListener?.onClosed()
        }

        // No close listener is called here. The reference is cleared and a reload is requested.
        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
            DebugLog.info(p0.message)
            rewardedAd = null
            loadAds()
        }
    }

    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private val rewardedInterstitialCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedInterstitialAd = null
            loadAds()
            closeListener?.onClosed()
        }

        override fun onAdFailedToShowFullScreenContent(p0: AdError) {
            DebugLog.info(p0.message)
            rewardedInterstitialAd = null
            loadAds()
        }
    }

    /**
     * Only one close listener is kept at a time. setCloseListener replaces it, and null removes
     * it.
     */
    private var closeListener: CloseListener? = null
    /**
     * The reward arrives through this listener, separately from dismissal. closeListener is
     * notified later, in the dismiss callback.
     */
    private val rewardEarnedListener = OnUserEarnedRewardListener {
        DebugLog.debug("onUserEarnedReward")
        grantReward(prefs, rcManager, analyticsWrapper)
    }

    private var initStarted = false
    /**
     * Set once, when the SDK starts, and never reset.
     */
    private var initialized = false
    private var interstitialLoading = false
    private var rewardedInterstitialLoading = false
    private var rewardedLoading = false
    /**
     * Load times in ms. 0 means never loaded, which the age checks treat as stale.
     */
    private var interstitialLoadedAt = 0L
    private var rewardedLoadedAt = 0L

    /**
     * -1 means no forced value. grantReward uses it only when it is above zero, then resets it to
     * -1, so a forced value applies to a single reward.
     */
    private var forcedRewardCount = -1
    /**
     * A set, so adding the same listener twice registers it once and it is notified once.
     */
    private val listeners = HashSet<RewardListener>()
    /**
     * Starts 60000 ms in the past, so getLastShownTime reports an ad as shown one minute before
     * construction.
     */
    private var lastShownTime = System.currentTimeMillis() - 60000
    private var rewardCounter = prefs.getRewardedAdCount()

    private fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        // Without personal-ads permission, the "npa" = "1" extra asks AdMob for non-personalized
        // ads.
        if (prefs.getPersonalizedAdsAllowed(true)) {
            DebugLog.debug("PERSONALIZED")
        } else {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            DebugLog.debug("NON PERSONALIZED")
        }
        return builder.build()
    }

    /**
     * analyticsWrapper is a constructor parameter, not a field, so the initializers that capture
     * it pass it in here.
     */
    private fun grantReward(
        prefs: SharedPrefsSettings,
        rcManager: RemoteConfig,
        analyticsWrapper: AnalyticsWrapper
    ) {
        // Example: remote config gives 20, but after setForcedRewardCount(5) this reward uses 5
        // and the next one goes back to 20.
        var percents = rcManager.getRewardPercents()
        if (forcedRewardCount > 0) {
            percents = forcedRewardCount
        }
        // Every registered listener gets the same value. With no listeners, the reward is still
        // counted and logged.
        for (l in listeners) {
            l.onReward(percents)
        }
        // The reset runs after listeners are notified, so each forced value reaches exactly one
        // reward.
        forcedRewardCount = -1
        // The running count is persisted, so the value logged to analytics keeps growing across
        // restarts.
        rewardCounter++
        prefs.setRewardedAdCount(rewardCounter)
        analyticsWrapper.logRewardCount(rewardCounter)
    }

    private fun loadAds() {
        // Nothing is requested until initialize completes, so earlier onResume or showX calls
        // request nothing.
        if (!initialized) return

        val currentTime = System.currentTimeMillis()
        // a rewarded ad that was never loaded or is older than 25 minutes gets reloaded
        val tooLongTime = rewardedLoadedAt <= 0 || (currentTime - rewardedLoadedAt) / 1000 > 25 * 60

        // The loading flag blocks a second request while one is in flight. A stale ad stays usable
        // until its replacement arrives.
        if (!rewardedLoading
            && (rewardedAd == null || tooLongTime)
        ) {
            val adRequest = buildAdRequest()
            rewardedLoading = true
            RewardedAd.load(
                context,
                "REWARDED_AD_UNIT_ID",
                adRequest,
                object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(p0: RewardedAd) {
                        rewardedAd = p0
                        // Attaching the callback on load lets dismissal or a failed show clear the
                        // reference and request a new ad.
                        rewardedAd!!.setFullScreenContentCallback(rewardedCallback)
                        rewardedLoading = false
                        DebugLog.debug("onAdLoaded videoAd")
                        rewardedLoadedAt = System.currentTimeMillis()
                    }

                    override fun onAdFailedToLoad(p0: LoadAdError) {
                        DebugLog.debug(p0.message)
                        rewardedAd = null
                        rewardedLoading = false
                        DebugLog.warning("onAdFailedToLoad videoAd: " + p0.message)
                    }
                })
        }
        // no rewarded interstitial ad unit is configured, so this is never loaded
        if (rewardedInterstitialAd == null &&
            !rewardedInterstitialLoading &&
            "".length > 0) {
            rewardedInterstitialLoading = true
            RewardedInterstitialAd.load(context, "",
                buildAdRequest(), object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        rewardedInterstitialAd = ad
                        rewardedInterstitialLoading = false
                        rewardedInterstitialAd!!.setFullScreenContentCallback(rewardedInterstitialCallback)
                        DebugLog.info("onAdLoaded RewardedInterstitialAd")
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedInterstitialLoading = false
                        DebugLog.warning(
                            "onAdFailedToLoad rewardedInterstitialAd: " + adError.message
                        )
                    }
                }
            )
        }

        if (interstitialAd == null &&
            !interstitialLoading
        ) {
            loadInterstitial()
        }

        // adHelper is asked to load on every loadAds call, whatever the state of the SDK slots.
        adHelper.loadAd()
    }

    private fun loadInterstitial() {
        // Buyers never get an interstitial request, and the loading flag stays false for them.
        if (prefs.isBuyer()) return;
        val adRequest = buildAdRequest()
        interstitialLoading = true
        InterstitialAd.load(
        context,
            rcManager.getInterstitialAdUnitId() ?: "INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    DebugLog.info("onAdLoaded InterstitialAd")
                    interstitialAd = ad
                    interstitialLoading = false
                    interstitialAd!!.setFullScreenContentCallback(interstitialCallback)
                    interstitialLoadedAt = System.currentTimeMillis()
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    DebugLog.info("onAdFailedToLoad interstitialAd ${adError.message}")
                    interstitialAd = null
                    interstitialLoading = false
                }
            })
    }

    /**
     * One object serves adHelper as both reward and close listener, routing its events into the
     * same paths as SDK ads.
     */
    private val adCloseCallbacks = object : RewardListener, CloseListener {
        // The count argument is ignored; grantReward recomputes the percents itself.
        override fun onReward(count: Int) {
            grantReward(prefs, rcManager, analyticsWrapper)
        }

        override fun onClosed() {
            closeListener?.onClosed()
        }

        override fun onAdDismissed() {
            for (l in listeners) l.onAdDismissed()

            //increase counter on close; ads are not reloaded here
            prefs.setClosedAdsCount(prefs.getClosedAdsCount() + 1)
        }
    }

    /**
     * Built once per manager by MenuModule, with the same analytics wrapper.
     */
    private val adHelper: AdManager = MenuModule.provideAdManager(context, analyticsWrapper)

    fun addListener(listener: RewardListener) {
        listeners.add(listener)
    }

    fun updateConsent(isConsentYes: Boolean) {
        val consentInfo = ConsentInformation.getInstance(context)
        val consentStatus = if (isConsentYes) ConsentStatus.PERSONALIZED else
            ConsentStatus.NON_PERSONALIZED
        // The choice is recorded with the consent library. The npa extra in buildAdRequest depends
        // on prefs, not on this status.
        consentInfo.setConsentStatus(consentStatus)

        // When consent is refused, cached ads are dropped so loadAds requests new ones. When
        // consent is given, cached ads are kept.
        if (!isConsentYes) {
            rewardedAd = null
            interstitialAd = null
            rewardedInterstitialAd = null
            loadAds()
        }
        // adHelper is configured for both answers, after the SDK slots are handled.
        adHelper.configure(isConsentYes, context)
    }

    fun refreshAds() {
        val currentTimeInter = System.currentTimeMillis()
        //reload an interstitial that was never loaded or is older than 30 minutes
        val tooLongTimeInter = interstitialLoadedAt <= 0 ||
                (currentTimeInter - interstitialLoadedAt) / 1000 > 30 * 60

        if (!interstitialLoading &&
            (interstitialAd == null || tooLongTimeInter)
        ) {
            // Unlike loadAds, this path does not check initialized, so it can request an
            // interstitial before initialize completes.
            loadInterstitial()
        }

        // adHelper is cleared by the same 30-minute rule that triggers the interstitial reload.
        if (tooLongTimeInter) {
            adHelper.clear()
        }
    }

    fun getLastShownTime(): Long {
        return lastShownTime
    }

    fun initialize(activity: Activity) {
        // initStarted stops overlapping init runs. It is reset on both success and failure, so a
        // failed init is retried on a later call.
        if (!initStarted && !initialized) {
            initStarted = true
            // fromCallable defers the call, so MobileAds.initialize runs only once the Maybe is
            // subscribed.
            Maybe.fromCallable {
                MobileAds.initialize(activity)
            }.compose(SchedulerTransformers.getMaybeSchedulers())
                .subscribe({
                    initialized = true
                    // Resumes that came before the end of init requested nothing, so ads load now.
                    loadAds()
                    // Muting is applied once init succeeds, and only when sound is off in prefs.
                    if (!prefs.isSound()) {
                        MobileAds.setAppMuted(true)
                        MobileAds.setAppVolume(0f)
                    }
                    initStarted = false
                }, {
                    DebugLog.error(it)
                    initStarted = false
                })
        }
        // adHelper.initialize runs on every call, even when the SDK is already started or still
        // starting.
        adHelper.initialize(activity, adCloseCallbacks, adCloseCallbacks, prefs)
    }

    fun onPause(activity: Activity) {
        // Only adHelper is told about the pause.
        adHelper.onPause(activity)
    }

    fun onResume(activity: Activity) {
        // Each resume asks for missing or stale ads. Before initialize completes, this does
        // nothing.
        loadAds()
    }

    fun removeListener(listener: RewardListener) {
        listeners.remove(listener)
    }

    fun setMuted(muted: Boolean) {
        // Muting applies to both ad sources.
        MobileAds.setAppMuted(muted)
        adHelper.setMuted(muted)
    }

    fun setVolume(v: Float) {
        MobileAds.setAppVolume(v)
        adHelper.setVolume(v)
    }

    fun setCloseListener(listener: CloseListener?) {
        this.closeListener = listener
    }

    fun setForcedRewardCount(forcedRewardCount: Int) {
        // Values below 3 are raised to 3, so 0 or 1 becomes 3. Any forced value therefore passes
        // the above-zero check in grantReward.
        this.forcedRewardCount = java.lang.Math.max(3, forcedRewardCount);
    }

    fun showInterstitial(activity: Activity): Boolean {
        // Order of preference: the AdMob interstitial first, then adHelper unless custom ads are
        // disabled remotely. Otherwise a load is requested and false is returned.
        if (interstitialAd != null) {
            interstitialAd?.show(activity)
            // lastShownTime is set when show is called, not when the ad closes.
            lastShownTime = System.currentTimeMillis()
            return true
        }
        if (!rcManager.isCustomAdsDisabled()) {
            if (adHelper.isInterstitialLoaded()) {
                adHelper.showInterstitial(activity)
                lastShownTime = System.currentTimeMillis()
                return true
            }
        }
        // Requesting a load here lets a later call find an ad.
        loadAds()
        return false
    }

    /**
     * Order of preference: rewarded, then rewarded interstitial, then adHelper. When none is
     * available, the user sees a message, a load is requested and false is returned.
     */
    fun showRewarded(activity: Activity): Boolean {
        if (rewardedAd != null) {
            DebugLog.debug("show reward video")
            rewardedAd?.show(activity, rewardEarnedListener)
            lastShownTime = System.currentTimeMillis()
            return true
        }
        if (rewardedInterstitialAd != null) {
            DebugLog.debug("show reward interstitial")
            rewardedInterstitialAd?.show(activity, rewardEarnedListener)
            lastShownTime = System.currentTimeMillis()
            return true
        }
        if (!rcManager.isCustomAdsDisabled()) {
            if (adHelper.isLoaded()) {
                DebugLog.debug("show customHelper video")
                adHelper.showRewarded(activity)
                lastShownTime = System.currentTimeMillis()
                return true
            }
        }
        // The message text comes from the manager's context, while the toast is shown on the
        // activity.
        App.showToast(activity, context.getString(R.string.rewarded_not_installed))
        loadAds()
        return false
    }

    fun hasAd(): Boolean {
        // Checks the same three sources as showRewarded, but without the remote switch that
        // disables adHelper. Interstitials do not count.
        return rewardedAd != null || rewardedInterstitialAd != null || adHelper.isLoaded()
    }
}
