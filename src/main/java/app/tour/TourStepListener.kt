package app.tour

import com.getkeepsafe.taptargetview.TapTargetView

abstract class TourStepListener : TapTargetView.Listener() {
    /**
     * Both overridden callbacks end in onStepDone, so either one advances the tour.
     */
    override fun b(view: TapTargetView) {
        super.b(view)
        onStepDone()
    }

    override fun c(view: TapTargetView) {
        super.c(view)
        onStepDone()
    }

    abstract fun onStepDone()
}
