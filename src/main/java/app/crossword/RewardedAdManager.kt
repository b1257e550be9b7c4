/*
 * Shows AppLovin MAX rewarded ads through the AdManager interface. initialize stores the reward
 * and close listeners and starts SDK setup. Only the setup callback creates rewardedAd and
 * attaches adListener, so loadAd, isLoaded and showRewarded do nothing or return false until it
 * runs. After that, loadAd starts the first load. The listener clears the loading flag when a load
 * succeeds or fails, and starts a new load after an ad is hidden or fails to display. Rewards and
 * closes go to the stored listeners.
 */
package app.crossword

import timber.log.Timber
import analytics.AnalyticsWrapper
import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

class RewardedAdManager(
    private val context: Context,
    private val analyticsWrapper: AnalyticsWrapper
) : AdManager {
    /**
     * Set only inside the SDK setup callback; once it is true, later initialize calls only replace
     * the listeners.
     */
    private var sdkInitialized = false

    /**
     * Set on every loadAd and cleared on load success or failure, so loadAd() never starts a
     * second load while one is pending.
     */
    private var loading = false
    private var rewardedAd: MaxRewardedAd? = null
    private var baseListener: MobileAdsManager.RewardListener? = null
    private var closeListener: MobileAdsManager.CloseListener? = null

    override fun loadAd() {
        // rewardedAd?.isReady == false is false when rewardedAd is null, so nothing loads before
        // SDK setup finishes, and nothing loads while an ad is already ready.
        if(!loading && rewardedAd?.isReady == false) {
            rewardedAd!!.loadAd()
            loading = true
        }
    }

    override fun isLoaded(): Boolean {
        return rewardedAd != null && rewardedAd!!.isReady
    }

    override fun setMuted(muted: Boolean) {
        // Goes through the SDK-wide settings, so it applies to every ad from this SDK instance.
        AppLovinSdk.getInstance(context).getSettings().setMuted(muted)
    }

    override fun initialize(
        activity: Activity,
        listener: MobileAdsManager.RewardListener,
        closeListener: MobileAdsManager.CloseListener,
        prefs: SharedPrefsSettings
    ) {
        // Listeners are replaced on every call, even when the SDK is already set up, so events go
        // to the latest caller.
        baseListener = listener
        this.closeListener = closeListener
        if (!sdkInitialized) {
            val initConfigBuilder: AppLovinSdkInitializationConfiguration.Builder =
                AppLovinSdkInitializationConfiguration.builder(LevelCatalog.getKey(), activity)
            initConfigBuilder.setMediationProvider("max")
            val initConfig: AppLovinSdkInitializationConfiguration = initConfigBuilder.build()

            val sdk: AppLovinSdk = AppLovinSdk.getInstance(activity)
            sdk.initialize(initConfig) { configuration ->
                onSdkInitialized(
                    prefs,
                    sdk,
                    activity,
                    configuration
                )
            }
        }
    }

    override fun configure(agree: Boolean, context: Context) {
        AppLovinPrivacySettings.setHasUserConsent(agree, context)
    }

    override fun showRewarded(activity: Activity) {
        // Does nothing, and starts no load, when the ad is missing or not ready.
        rewardedAd?.let {
            if (it.isReady) {
                it.showAd(activity)
            }
        }
    }

    override fun showInterstitial(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    override fun isInterstitialLoaded(): Boolean {
        return super.isInterstitialLoaded()
    }

    override fun setVolume(volume: Float) {
    }

    override fun clear() {
    }

    private fun onSdkInitialized(
        prefs: SharedPrefsSettings,
        sdk: AppLovinSdk,
        activity: Activity,
        configuration: AppLovinSdkConfiguration
    ) {
        sdkInitialized = true
        // This only mutes and never unmutes; muting can later change through setMuted.
        if (!prefs.isSound) {
            sdk.getSettings().setMuted(true)
        }
        // No load starts here. The first load comes from loadAd().
        rewardedAd = MaxRewardedAd.getInstance("YOUR_AD_UNIT_ID", activity)
        // The listener is attached before any loadAd can run, so load results reach it and reset
        // loading.
        rewardedAd!!.setListener(adListener)
    }

    private val adListener: MaxRewardedAdListener = object : MaxRewardedAdListener {
        override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
            if(baseListener != null){
                // The reward amount is always passed as 0, whatever maxReward holds.
                baseListener!!.onReward(0)
            }
        }

        override fun onAdLoaded(maxAd: MaxAd) {
            loading = false
            Timber.d("APPLOVING AD LOADED")
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            analyticsWrapper.logEvent("ApplovinAdDisplayed")
        }

        override fun onAdHidden(maxAd: MaxAd) {
            // Starts the next load before calling onClosed, so the next ad is already loading when
            // the close listener runs.
            if(rewardedAd != null){
                rewardedAd!!.loadAd()
                loading = true
            }
            if(closeListener != null){
                closeListener!!.onClosed()
            }
        }

        override fun onAdClicked(maxAd: MaxAd) {
        }

        // Clearing loading lets a later loadAd() retry the load.
        override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
            loading = false
            Timber.d(maxError.message)
        }

        override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
            // A failed display starts a fresh load so that a later showRewarded can find a ready
            // ad.
            if(rewardedAd != null){
                rewardedAd!!.loadAd()
                loading = true
            }
            Timber.d(maxError.message)
        }
    }
}
