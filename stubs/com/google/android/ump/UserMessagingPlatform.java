/* Stand-in for Google's User Messaging Platform (not served here): consent is never required and no form is shown. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation() {
                @Override
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                        OnConsentInfoUpdateSuccessListener successListener,
                        OnConsentInfoUpdateFailureListener failureListener) {
                    // Always succeeds, posted to the main thread, and the failure listener is
                    // never called, though the real request can fail.
                    post(successListener::onConsentInfoUpdateSuccess);
                }

                @Override
                public void reset() {
                }
            };
        }
        return consentInformation;
    }

    /** No form is needed, so the listener is told at once that nothing went wrong. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> listener.onConsentFormDismissed(null));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
