/* Stand-in for the legacy Consent SDK's ConsentStatus (not served here). */
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED
}
