/* Stand-in for the AdMob mediation adapter class (not served here); the app names it only as the key of network extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
