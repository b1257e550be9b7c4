/* Stand-in for AppLovin MAX's MaxRewardedAdListener (not served here). */
package com.applovin.mediation;

/**
 * Declares the shared ad callbacks itself rather than extending MaxAdListener as AppLovin's
 * interface does.
 */
public interface MaxRewardedAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
