/* Stand-in for AppLovin's AppLovinSdkConfiguration (not served here); the app reads nothing from it. */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
