package analytics;

import android.app.Application;

import logging.DebugLog;

/**
 * The app's event log. No analytics service is named in the code, so events go to the app's log.
 */
public class AnalyticsWrapper {

    public AnalyticsWrapper(Application application) {
    }

    public void logEvent(String name) {
        DebugLog.info("event %s", name);
    }
}
