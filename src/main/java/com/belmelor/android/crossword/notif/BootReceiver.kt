/*
 * Receiver that asks the shared NotificationHelper to schedule a reminder using the App settings,
 * unless the context is null or App.shouldSkipReminders() returns true.
 */
package com.belmelor.android.crossword.notif

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belmelor.android.crossword.App
import logging.DebugLog

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        DebugLog.debug("onReceive")
        context ?: return

        if (App.shouldSkipReminders()) return

        NotificationHelper.instance.scheduleReminder(context,
            (context.applicationContext as App).settings)
    }
}
