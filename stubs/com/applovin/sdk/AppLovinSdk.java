/* Stand-in for AppLovin's AppLovinSdk (not served here): initialisation completes at once. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration,
                           SdkInitializationListener listener) {
        // The configuration is ignored, and the listener always gets an empty configuration, with
        // no network initialisation.
        AppLovinSdkConfiguration result = new AppLovinSdkConfiguration() {
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onSdkInitialized(result);
            }
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
