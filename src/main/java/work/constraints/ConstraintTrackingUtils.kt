/*
 * Lets callers settle a worker's SettableFuture with a failure or retry result through static
 * calls, and provides a log tag built with WorkManager's Logger prefix.
 */
package work.constraints

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

object ConstraintTrackingUtils {
    @JvmStatic
    val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

    @JvmStatic
    fun setFutureFailed(future: SettableFuture<ListenableWorker.Result>): Boolean {
        return future.setFailed()
    }

    @JvmStatic
    fun setFutureRetry(future: SettableFuture<ListenableWorker.Result>): Boolean {
        return future.setRetry()
    }

    /**
     * Returns the result of set, which is false when the future was already completed, so only the
     * first completion takes effect.
     */
    private fun SettableFuture<ListenableWorker.Result>.setFailed(): Boolean {
        return this.set(ListenableWorker.Result.failure())
    }

    private fun SettableFuture<ListenableWorker.Result>.setRetry(): Boolean {
        return this.set(ListenableWorker.Result.retry())
    }
}
