package work.constraints

import androidx.work.impl.utils.futures.c_2
import androidx.work.o_2
import androidx.work.p_2

object ConstraintTrackingUtils {
    @JvmStatic
    val tag: String = p_2.i("ConstraintTrkngWrkr")

    @JvmStatic
    fun isNetworkConstrained(spec: c_2): Boolean {
        return spec.matchesNetworkConstraint()
    }

    @JvmStatic
    fun isBatteryNotLowConstrained(spec: c_2): Boolean {
        return spec.matchesBatteryConstraint()
    }

    private fun c_2.matchesNetworkConstraint(): Boolean {
        return this.p(o_2.a_2.a())
    }

    private fun c_2.matchesBatteryConstraint(): Boolean {
        return this.p(o_2.a_2.b())
    }
}
