/*
 * Adapts TapTargetView's listener so that a target tap or a cancel both call onStepDone, which
 * lets tour steps chain.
 */
package app.tour

import com.getkeepsafe.taptargetview.TapTargetView

abstract class TourStepListener : TapTargetView.Listener() {
    override fun onTargetClick(view: TapTargetView) {
        super.onTargetClick(view)
        onStepDone()
    }

    override fun onTargetCancel(view: TapTargetView) {
        super.onTargetCancel(view)
        onStepDone()
    }

    abstract fun onStepDone()
}
