/* Stand-in for AppLovin's AppLovinPrivacySettings (not served here): the consent flag is accepted. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {
    }

    /**
     * The flag is not stored and cannot be read back.
     */
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
