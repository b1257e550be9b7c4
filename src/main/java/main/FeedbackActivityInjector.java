/*
 * Static setters that fill FeedbackActivity's fields. Settings go into prefs, analytics into
 * analyticsWrapper and the remote config into remoteConfigManager. The activity can use each
 * service only after its setter has run.
 */
package main;

import analytics.AnalyticsWrapper;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;
import com.belmelor.android.crossword.main.FeedbackActivity;

public final class FeedbackActivityInjector {
    private FeedbackActivityInjector() {
    }

    public static void setSettings(FeedbackActivity instance, SharedPrefsSettings value) {
        instance.prefs = value;
    }

    public static void setAnalytics(FeedbackActivity instance, AnalyticsWrapper value) {
        instance.analyticsWrapper = value;
    }

    public static void setRemoteConfig(FeedbackActivity instance, RemoteConfig value) {
        instance.remoteConfigManager = value;
    }
}
