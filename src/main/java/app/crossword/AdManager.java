/*
 * Declares what an ad provider offers the game: setup with reward and close listeners, consent
 * configuration, loading, rewarded and interstitial display, pausing and sound control.
 */
package app.crossword;

import android.app.Activity;
import android.content.Context;

public interface AdManager {
    void initialize(Activity activity, MobileAdsManager.RewardListener rewardListener, MobileAdsManager.CloseListener closeListener, SharedPrefsSettings settings);

    void showRewarded(Activity activity);

    void configure(boolean hasUserConsent, Context context);

    boolean isLoaded();

    void clear();

    void loadAd();

    void setMuted(boolean muted);

    void showInterstitial(Activity activity);

    void onPause(Activity activity);

    void setVolume(float volume);

    /**
     * Reports no interstitial as ready unless an implementation overrides it.
     */
    default boolean isInterstitialLoaded() {
        return false;
    }


    abstract class AdManagerDefaults {
        /**
         * Ignores its argument and returns false, so no caller is treated as ad-free.
         */
        public static boolean isAdFree(AdManager ads) {
            return false;
        }
    }
}
