/* Stand-in for AppLovin's AppLovinSdkSettings (not served here): the mute flag is accepted. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    AppLovinSdkSettings() {
    }

    /**
     * The flag is not stored.
     */
    public void setMuted(boolean muted) {
    }
}
