/* Stand-in for Play Core's AppUpdateManagerFactory (not served here): its manager never finds an update. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class AppUpdateManagerFactory {

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return Tasks.forResult(new AppUpdateInfo());
            }

            @Override
            public void registerListener(InstallStateUpdatedListener listener) {
                // No update is ever installed, so the listener is never called.
            }

            @Override
            public void unregisterListener(InstallStateUpdatedListener listener) {
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, Activity activity,
                                                    AppUpdateOptions options, int requestCode) {
                // Starts nothing; the real manager opens the Play update screen when an update is
                // available.
                return false;
            }

            @Override
            public Task<Void> completeUpdate() {
                // Finishes at once with no restart, where the real call installs a downloaded
                // update.
                return Tasks.forResult(null);
            }
        };
    }
}
