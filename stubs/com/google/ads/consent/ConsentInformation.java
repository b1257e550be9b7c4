/* Stand-in for the legacy Consent SDK's ConsentInformation (not served here): the status is accepted. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Stores nothing, unlike the Consent SDK, which saves the status.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
    }
}
