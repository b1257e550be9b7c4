/*
 * The home screen delegates its extra menu items here, both when preparing the menu and when an
 * item is chosen.
 */
package main;

import android.app.Activity;
import android.view.Menu;

import billing.RemoteConfig;

/**
 * Extra items of the home screen's options menu.
 */
public interface MenuCallback {
    void onPrepareMenu(Activity activity, Menu menu, RemoteConfig remoteConfig);

    /**
     * The return value tells whether the item was handled here.
     */
    boolean onMenuItemSelected(Activity activity, int itemId);
}
