/* Stand-in for Google Mobile Ads' InterstitialAd (not served here): loads at once; show() dismisses at once. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // Loading never fails here: onAdFailedToLoad is never called, whatever the ad unit id or
        // request.
        post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** An ad shows once, then the dismiss callback runs. */
    public void show(Activity activity) {
        boolean again = shown;
        shown = true;
        post(() -> {
            if (callback == null) {
                return;
            }
            if (again) {
                callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "stand-in"));
            } else {
                // Dismissal comes at once, with no onAdShowedFullScreenContent first as in the
                // real SDK, and no user needed to close anything.
                callback.onAdDismissedFullScreenContent();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
