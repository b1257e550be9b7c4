/*
 * Schedules and shows a single reminder notification through WorkManager. scheduleReminder cancels
 * all pending work and enqueues one NotifyWorker. If the streak is alive, the worker runs 30
 * minutes later. Otherwise it runs at 18:00 tomorrow. When NotifyWorker runs with notifications
 * enabled, it calls showReminder and, for a live streak, may chain one more worker for the
 * evening. The prefs field reminderScheduleTime is shared state: scheduleReminder stamps it with
 * the current time, showReminder clears it, and cancelReminder clears it when it cancels work.
 * Both scheduleReminder and cancelReminder skip their work when the stamp is less than a minute
 * old.
 */
package com.belmelor.android.crossword.notif

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import logging.DebugLog
import app.crossword.ActivityUtils
import app.crossword.SharedPrefsSettings
import app.crossword.StreakChecker
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves the instance field as the single object.
 */
class NotificationHelper private constructor() {

    companion object {
        @JvmField
        val instance = NotificationHelper()
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so posting is treated as
        // allowed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityUtils.hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }

    fun openAppSettings(context: Context) {
        // A package: URI opens the system details screen for this app.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    /**
     * createNotificationChannel and the builder in showReminder must use the same id.
     */
    private val channelId = "cw_reminder"
    /**
     * With a fixed id, each new notification replaces the previous one, and cancelNotification
     * removes it by this id.
     */
    private val notificationId = 1

    /**
     * Returns the next local midnight by clearing the time of day and then adding one day. For
     * example, a call at 15:20 returns 00:00:00.000 of the following day.
     */
    private fun getStartOfTomorrow(): Long {
        val calendar = Calendar.getInstance()

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        calendar.add(Calendar.DAY_OF_YEAR, 1)

        return calendar.timeInMillis
    }

    fun scheduleReminder(context: Context, prefs: SharedPrefsSettings) {
        // Without permission nothing is queued and reminderScheduleTime keeps its old value.
        if (!hasNotificationPermission(context)) {
            return
        }

        val lastScheduleTime = prefs.reminderScheduleTime
        val now = System.currentTimeMillis()

        // A second call within a minute of the last stamp is ignored. For example, if it was set
        // 30 s ago, nothing is rescheduled.
        val shouldProceed = lastScheduleTime == 0L ||
                now - lastScheduleTime > TimeUnit.MINUTES.toMillis(1)

        if (shouldProceed) {
            // This cancels every WorkManager request in the app, not only those tagged notif_work.
            WorkManager.getInstance(context).cancelAllWork()
            val endTime = getStartOfTomorrow()

            if (StreakChecker.isStreakAlive(prefs)) {
                // tsDiff is the time left until midnight. At 23:10 it is 50 minutes, which is not
                // more than an hour, so nothing is queued.
                val tsDiff = endTime - now
                if (tsDiff > TimeUnit.HOURS.toMillis(1)) {
                    val workReq = OneTimeWorkRequestBuilder<NotifyWorker>()
                        .setInitialDelay(30, TimeUnit.MINUTES)
                        .addTag("notif_work")
                        .build()

                    WorkManager.getInstance(context).enqueue(workReq)
                    DebugLog.debug("OneTimeWorkRequest delay = 30 min")
                }
            } else {
                // 18 hours after the next midnight is 18:00 tomorrow. For example, at 20:00 the
                // delay is 4 h + 18 h = 22 h.
                val endWithDelay = endTime + TimeUnit.HOURS.toMillis(18)
                val delay = endWithDelay - now
                val workReq = OneTimeWorkRequestBuilder<NotifyWorker>()
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .addTag("notif_work")
                    .build()

                WorkManager.getInstance(context).enqueue(workReq)
                DebugLog.debug("OneTimeWorkRequest delay = %d", delay)
            }

            // The stamp is written whenever scheduling proceeds, even when the live-streak branch
            // queued nothing.
            prefs.reminderScheduleTime = now
        }

    }

    private fun createNotificationChannel(context: Context) {
        val name = "Reminder"
        val descriptionText = "ReminderForCrosswords"
        // Channels exist only on API 26+. Creating a channel that already exists does not
        // duplicate it, so showReminder can call this every time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system.
            val notificationManager: NotificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showReminder(context: Context, streakAlive: Boolean, prefs: SharedPrefsSettings) {
        if (!hasNotificationPermission(context)) {
            return
        }

        createNotificationChannel(context)

        val intent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
        // The flags are set only if a launch intent was found.
        intent?.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        val pendingIntent =
            PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE)

        val verse = context.getString(
            if (streakAlive) R.string.notification_string2
            else R.string.notification_string
        )

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(verse)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        with(NotificationManagerCompat.from(context)) {
            // notify can throw, for example if the permission was revoked in the meantime. The
            // error is logged so doWork still reaches its return.
            try {
                notify(notificationId, builder.build())
                DebugLog.debug("notificationManager.notify")
            } catch (ex: Exception) {
                DebugLog.error(ex, "NotificationManager error")
            }
        }

        // Clearing the stamp lets the next scheduleReminder proceed at once, and it keeps
        // cancelReminder from cancelling work.
        prefs.reminderScheduleTime = 0
    }

    fun cancelReminder(context: Context, prefs: SharedPrefsSettings) {
        val lastScheduleTime = prefs.reminderScheduleTime
        val now = System.currentTimeMillis()
        // Work is cancelled only if a schedule was recorded more than a minute ago. If it was
        // scheduled 30 s ago, the work is kept, but the visible notification is still removed
        // below.
        val canCancel = lastScheduleTime != 0L &&
                now - lastScheduleTime > TimeUnit.MINUTES.toMillis(1)

        if (canCancel) {
            WorkManager.getInstance(context).cancelAllWork()
            DebugLog.debug("cancelReminder cancel")

            prefs.reminderScheduleTime = 0
        }

        cancelNotification(context)
    }

    private fun cancelNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }

    private fun getNotificationIcon(): Int {
        return R.drawable.notif_icon
    }


    /**
     * The worker casts the application context to App to reach its settings.
     */
    class NotifyWorker(
        private val appContext: Context,
        params: WorkerParameters
    ) : Worker(appContext, params) {

        override fun doWork(): Result {
            val prefs = (appContext.applicationContext as App).settings

            // With notifications off, nothing is shown and no follow-up is queued.
            if (prefs.isNotifications) {
                val streakAlive = StreakChecker.isStreakAlive(prefs)
                instance.showReminder(
                    context = appContext,
                    streakAlive = streakAlive,
                    prefs = prefs
                )

                if (streakAlive) {
                    val setting = prefs.getDefaultSetting()
                    val now = Calendar.getInstance()
                    // The setting picks a follow-up time. At 1 or below there is none. Before
                    // 19:00 the target is 19:00. After 19:00 the target is 21:45 for values above
                    // 3, 20:15 for 3, and stays at 19:00 for 2.
                    if (setting > 1) {
                        val endTime = now.clone() as Calendar
                        endTime.set(Calendar.HOUR_OF_DAY, 19)
                        endTime.set(Calendar.MINUTE, 0)
                        endTime.set(Calendar.SECOND, 0)
                        endTime.set(Calendar.MILLISECOND, 0)

                        if (now.after(endTime) && setting > 3) {
                            endTime.add(Calendar.HOUR_OF_DAY, 2)
                            endTime.add(Calendar.MINUTE, 45)
                        } else if (now.after(endTime) && setting > 2) {
                            endTime.add(Calendar.HOUR_OF_DAY, 1)
                            endTime.add(Calendar.MINUTE, 15)
                        }

                        // For example, setting 4 at 20:00 gives 21:45 and a delay of 1 h 45 min.
                        // Setting 2 at 20:00 keeps 19:00 and gives a negative delay.
                        val delay = endTime.timeInMillis - now.timeInMillis

                        DebugLog.debug("delay %d", delay)

                        // Negative delays and delays of 10 s or less queue nothing.
                        if (delay > 10000) {
                            val workReq = OneTimeWorkRequestBuilder<NotifyWorker>()
                                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                                .addTag("notif_work")
                                .build()

                            WorkManager.getInstance(appContext).enqueue(workReq)
                            DebugLog.debug("WorkManager enqueue")
                        }
                    }
                }
            }

            // Success is returned in every case, so WorkManager does not retry this worker.
            return Result.success()
        }
    }
}
