/*
 * Runs a first-play tour of the puzzle screen as a chain of TapTargetView spotlight prompts. show
 * highlights the grid, and each prompt's TourStepListener starts the next step when the target is
 * tapped or the prompt is cancelled: grid, word-list selector, keyboard-mode tip, anchor view,
 * toggle button, keyboard-customising tip, then finishTour. The two keyboard tips appear only when
 * prefs.isCustomKeyboard is set, and the anchor-view and toggle-button steps are skipped when that
 * view is null. The sizes worked out once in init are shared by every prompt. showStep and
 * showMenuTip are single prompts outside the chain that call the finish listener directly.
 */
package app.tour

import app.action.TourAction
import android.app.Activity
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.play.PlayActivity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import app.crossword.ActivityUtils
import app.crossword.SharedPrefsSettings
import logging.DebugLog
import analytics.AnalyticsWrapper
import app.ui.progress.MenuOverlayView

class TapTourGuide(private val activity: Activity,
                   val prefs: SharedPrefsSettings,
                   private val analytics: AnalyticsWrapper)
    : GuideTour {
    /** Called when guide completed (tour is done or dismissed) */
    private var finishListener: TourAction? = null
    /**
     * Radius given to the grid prompt in show, derived in init from the smaller eighth of the
     * screen and the density scale.
     */
    private val outerRadius: Int

    private val descWidth: Int
    private val textWidth: Int

    /**
     * Fallback bounds for the grid prompt: a box two screen-eighths tall ending at the screen
     * centre, one eighth to each side of it.
     */
    private val anchorRect: Rect

    init {
        val displayMetrics = ActivityUtils.getDisplayMetrics(activity)
        val width = displayMetrics.widthPixels /8
        val height = displayMetrics.heightPixels /8

        val centerX = displayMetrics.widthPixels /2
        val centerY = displayMetrics.heightPixels /2

        // Example on a 1080x1920 screen: width 135 and height 240, centre (540, 960), which gives
        // Rect(405, 480, 675, 960).
        anchorRect = Rect(centerX - width, centerY - height*2, centerX + width, centerY)

        DebugLog.debug("%sx%s, (%s,%s) %s %s",
                displayMetrics.widthPixels, displayMetrics.heightPixels,
        centerX, centerY,
                width, height)

        val size = Math.min(width, height)
        val d = displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        // With the same screen at 480 dpi, d is 480 / 160 = 3.0 and size is 135, so outerRadius is
        // (270 / 3.0).toInt() = 90.
        outerRadius = (size *2/d).toInt()// make it 2x touch target


        // getDimension returns pixels, and dividing by density turns the value back into dp units
        // before it is used as a text size.
        textWidth = (activity.resources.getDimension(R.dimen.tour_text_width) / displayMetrics.density).toInt()
        descWidth = (activity.resources.getDimension(R.dimen.tour_desc_width) / displayMetrics.density).toInt()
    }

    private fun createTarget(targetView: View,
                             title: String,
                             description: String): TapTarget {
        return TapTarget.forView(targetView, title, description)
                .transparentTarget(true)
                .outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)
                .cancelable(true)
    }

    private fun showStep2(pl: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step2")
        val target = activity.findViewById<View>(R.id.selector_left)
        val builder = createTarget(target,
                activity.getString(R.string.tour_word_list_title),
                activity.getString(R.string.tour_word_list_desc))
                .transparentTarget(false)
        TapTargetView.showFor(activity, builder, object : TourStepListener() {
            // The keyboard-mode tip is inserted only for the custom keyboard, and both branches
            // lead on to step 3.
            override fun onStepDone() {
                if (prefs.isCustomKeyboard) {
                    showStep2_1(pl)
                } else {
                    showStep3(pl)
                }
            }
        })
    }

    private fun showStep2_1(pl: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step2_1")
        val title = activity.getString(R.string.tour_kbd_mode_tip_title)
        val desc = activity.getString(R.string.tour_kbd_mode_tip_desc)

        val displayMetrics = ActivityUtils.getDisplayMetrics(activity)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels


        val r = width /9
        val centerX = width /2
        // The target sits centred horizontally at 85% of the screen height with radius width / 9.
        // On 1080x1920 that gives r = 120 and centerY = 1632.0, so the bounds are Rect(420, 1512,
        // 660, 1752).
        val centerY = height *0.85


        val rect = Rect(centerX - r, (centerY - r).toInt(), centerX + r, (centerY + r).toInt())

        val target = TapTarget.forBounds(rect, title, desc)
                .transparentTarget(true)
                .outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)
        TapTargetView.showFor(activity, target, object : TourStepListener() {
            override fun onStepDone() {
                showStep3(pl)
            }
        })
    }

    private fun showStep3(pl: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step3")
        val target = pl.getAnchorView()
        // With no anchor view the drawer step is skipped and the chain goes straight on to step 4.
        if (target == null) {
            showStep4(pl)
            return
        }

        val title = activity.getString(R.string.tour_drawer_title)
        val desc = activity.getString(R.string.tour_drawer_desc)

        val builder = createTarget(target, title, desc)

        TapTargetView.showFor(pl, builder, object : TourStepListener() {
            override fun onStepDone() {
                showStep4(pl)
            }
        })
    }

    private fun showStep4(pl: PlayActivity) {
        analytics.logEvent("GuideTourV1", "step4")
        val title = activity.getString(R.string.tour_tip_title)
        val target = pl.getToggleButton()
        if (target != null) {
            val desc = activity.getString(R.string.tour_tip_desc)
            val builder = createTarget(target, title, desc)

            TapTargetView.showFor(activity, builder, object : TourStepListener() {
                override fun onStepDone() {
                    if (prefs.isCustomKeyboard) {
                        showStep5()
                    } else {
                        finishTour()
                    }
                }
            })
            return
        }

        // Same branch as the listener above, taken when there is no toggle button to highlight.
        if (prefs.isCustomKeyboard) {
            showStep5()
        } else {
            finishTour()
        }
    }

    private fun showStep5() {
        analytics.logEvent("GuideTourV1", "step5")
        val overlay = activity.findViewById<View>(R.id.menu_overlay)

        // Uses the overlay's own menu coordinates when it is a MenuOverlayView; otherwise the
        // fallback box below is used.
        val rect = if (overlay is MenuOverlayView) overlay.absoluteMenuCoordinates else null

        val title = activity.getString(R.string.tour_customize_kbd_tip_title)
        val desc = activity.getString(R.string.tour_customize_kbd_tip_desc)

        val displayMetrics = ActivityUtils.getDisplayMetrics(activity)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val target: TapTarget

        if (rect == null) {
            val x = 10
            val y = (height *0.9).toInt()
            val size = width /9
            // Fallback box in the bottom-left corner, starting 10 px from the left at 90% of the
            // height and reaching the bottom edge. On 1080x1920 this is Rect(10, 1728, 130, 1920).
            target = TapTarget.forBounds(Rect(x, y, x + size, height), title, desc)
                    .transparentTarget(true)
                    .cancelable(true)
        } else {
            target = TapTarget.forBounds(rect, title, desc)
                    .transparentTarget(true)
                    .cancelable(true)
        }

        // show menu tip
        target.outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)

        TapTargetView.showFor(activity, target, object : TourStepListener() {
            override fun onStepDone() {
                finishTour()
            }
        })
    }

    private fun finishTour() {
        // isFirstPlay is read before it is cleared. Later runs return early, so the listener and
        // the end event fire only on the first completed tour.
        val firstPlay = prefs.isFirstPlay
        prefs.markFirstPlayDone()

        if (!firstPlay) {
            return
        }

        if (finishListener != null) {
            finishListener!!.run()
        }

        analytics.logEvent("GuideTourV1", "end")
    }

    override fun show(playActivity: PlayActivity) {
        val centerView = playActivity.findViewById<View>(R.id.center_view)

        // inner third of the center view, in screen coordinates
        val location = IntArray(2)
        centerView.getLocationOnScreen(location)
        val left = location[0] + centerView.width / 3
        val top = location[1] + centerView.height / 3
        var rect = Rect(left, top, centerView.width / 3 + left, centerView.height / 3 + top)

        // The inner third is narrower than 10 px when the centre view is under 30 px wide, such as
        // 0 before layout; anchorRect is used then.
        if (rect.width() < 10) {
            rect = anchorRect
        }

        val target = TapTarget.forBounds(rect,
                activity.getString(R.string.tour_grid_title),
                activity.getString(R.string.tour_grid_desc))
                .transparentTarget(true)
                .outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .targetRadius(outerRadius)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)

        TapTargetView.showFor(playActivity, target, object : TourStepListener() {
            override fun onStepDone() {
                showStep2(playActivity)
            }
        })

        // Logged as soon as the first prompt is requested, not when it is dismissed.
        analytics.logEvent("GuideTourV1", "start")
    }

    /**
     * Single prompt on the toolbar caption item that does not continue the chain and calls the
     * finish listener directly, without the first-play bookkeeping in finishTour.
     */
    override fun showStep(activity: PlayActivity) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar) ?: return

        val builder = TapTarget.forToolbarMenuItem(toolbar, R.id
                .menu_toolbar_caption, activity.getString(R.string.tour_drawer_title))

        builder.transparentTarget(true)
                .outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)
                .cancelable(false)

        TapTargetView.showFor(activity, builder, object : TourStepListener() {
            override fun onStepDone() {
                finishListener?.run()
            }
        })
    }

    override fun setOnFinishedListener(listener: TourAction?) {
        finishListener = listener
    }

    /**
     * Always reports false and closes no prompt.
     */
    override fun dismiss(): Boolean {
        return false
    }

    fun showMenuTip(toolbar: Toolbar) {
        val target = TapTarget.forToolbarMenuItem(toolbar,
                R.id.menu_suggest,
                activity.getString(R.string.suggest_menu_text),
                activity.getString(R.string.suggest_menu_desc))
                .transparentTarget(true)
                .outerCircleColor(R.color.accent_material_dark)
                .dimColor(android.R.color.black)
                .titleTextSize(textWidth)
                .descriptionTextSize(descWidth)

        TapTargetView.showFor(activity, target, object : TourStepListener() {
            override fun onStepDone() {
                // Records that the hint was seen when the prompt is tapped or cancelled, before
                // notifying the finish listener.
                prefs.markPromptHintShown()
                finishListener?.run()
            }
        })
    }
}
