/* Stand-in for Google Mobile Ads' MobileAds (not served here): initialises at once; mute and volume are accepted. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    /**
     * Not stored, and neither is the volume below; initialize is empty as well.
     */
    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }
}
