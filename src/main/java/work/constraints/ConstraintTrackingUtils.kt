package work.constraints

import androidx.work.ListenableWorker
import androidx.work.Logger
import androidx.work.impl.utils.futures.SettableFuture

object ConstraintTrackingUtils {
    @JvmStatic
    val tag: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

    @JvmStatic
    fun isNetworkConstrained(spec: SettableFuture<ListenableWorker.Result>): Boolean {
        return spec.matchesNetworkConstraint()
    }

    @JvmStatic
    fun isBatteryNotLowConstrained(spec: SettableFuture<ListenableWorker.Result>): Boolean {
        return spec.matchesBatteryConstraint()
    }

    private fun SettableFuture<ListenableWorker.Result>.matchesNetworkConstraint(): Boolean {
        return this.set(ListenableWorker.Result.failure())
    }

    private fun SettableFuture<ListenableWorker.Result>.matchesBatteryConstraint(): Boolean {
        return this.set(ListenableWorker.Result.retry())
    }
}
