/* Stand-in for Play Core's AppUpdateInfo (not served here): always says no update is available. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateInfo {

    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public int availableVersionCode() {
        return 0;
    }

    public Integer clientVersionStalenessDays() {
        return null;
    }

    /**
     * Always false, so no update flow can be started.
     */
    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
