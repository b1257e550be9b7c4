/*
 * Tests the daily reminder. Scheduling puts one enqueued WorkManager job tagged notif_work,
 * running NotifyWorker by hand posts one notification, and the boot receiver schedules again
 * unless notifications are off. setUp grants the notification permission, cancels all work and
 * resets the stored schedule time, so each test starts without a reminder.
 */
package com.belmelor.android.crossword.notif

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import java.util.concurrent.Executor
import com.belmelor.android.crossword.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = RuntimeEnvironment.getApplication() as App

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // result.get() blocks until the cancel is done, so reminders() cannot see jobs queued
        // earlier.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        app.settings.setReminderScheduleTime(0)
    }

    /**
     * Only ENQUEUED jobs count, since getWorkInfosByTag still returns cancelled jobs with their
     * CANCELLED state.
     */
    private fun reminders() = WorkManager.getInstance(app).getWorkInfosByTag("notif_work").get().filter { it.state == WorkInfo.State.ENQUEUED }

    @Test
    fun aScheduledReminderRunsTheWorkerThatPostsTheNotification() {
        NotificationHelper.instance.scheduleReminder(app, app.settings)
        val work = reminders().single()

        // Every executor here runs its task on the calling thread, so nothing the worker hands off
        // is left queued once doWork returns.
        val direct = Executor { it.run() }
        val tasks = object : TaskExecutor {
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun getMainThreadExecutor() = direct
            override fun executeOnBackgroundThread(runnable: Runnable) = runnable.run()
            override fun getBackgroundExecutor() = SerialExecutor(direct)
        }
        // The parameters are built by hand with the scheduled job's id and tags, empty input, run
        // attempt 0, and progress and foreground updaters that return unset futures. This lets
        // doWork run without WorkManager's scheduling.
        val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0, direct,
            tasks, WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        assertEquals(ListenableWorker.Result.success(), NotificationHelper.NotifyWorker(app, params).doWork())
        val manager = app.getSystemService(NotificationManager::class.java)
        assertEquals(1, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun bootSchedulesTheReminderAgainUnlessRemindersAreOff() {
        // With notifications on, the boot broadcast alone must enqueue one reminder.
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(1, reminders().size)

        // With notifications off and the queue cleared, boot must enqueue nothing. The setting is
        // turned back on at the end.
        app.settings.setNotifications(false)
        WorkManager.getInstance(app).cancelAllWork().result.get()
        app.settings.setReminderScheduleTime(0)
        BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(0, reminders().size)
        app.settings.setNotifications(true)
    }
}
