/* Stand-in for Play Core's AppUpdateOptions (not served here): the options of an update flow. */
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {
    private AppUpdateOptions() {
    }

    /**
     * The update type is ignored and not kept in the options.
     */
    public static Builder newBuilder(int appUpdateType) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public AppUpdateOptions build() {
            return new AppUpdateOptions();
        }
    }
}
