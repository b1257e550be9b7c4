/* Stand-in for AppLovin's AppLovinSdkSettings (not served here): keeps the mute flag. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    AppLovinSdkSettings() {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
