/*
 * Builds the tours shown on the play screen from TourGuide and TourStep: show runs a multi-step
 * tour over the whole window, showStep a single region tip, and showViewTour a cancelable tip
 * inside root_layout. createStepView inflates every tip view. tourView is shared by all three
 * tours and cleared by dismiss and by the tours' dismiss listeners. finishTour runs onFinished
 * only when the first play ends, while the showStep tour runs it on every dismissal. The landscape
 * flag picks tip layouts, arrows and step order.
 */
package app.tour

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.action.TourAction
import analytics.AnalyticsWrapper
import app.crossword.SharedPrefsSettings
import app.crossword.ActivityUtils.getDisplayMetrics as displayMetrics
import app.crossword.ActivityUtils.dp as dpToPx
import app.crossword.setVisible
import app.guide.TourAnimations
import app.guide.TourGuide
import app.guide.listener.TourListener
import app.guide.shape.CircleShape
import app.guide.shape.RoundedRectShape
import app.guide.step.Spacing
import app.guide.step.TourStep
import logging.DebugLog
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.play.PlayActivity

/**
 * Builds the guided tours shown over the play screen. tourView holds the tour currently on screen
 * and is null when none is showing.
 */
internal class SpotlightTour(
    private val activity: Activity,
    private val prefs: SharedPrefsSettings,
    private val analytics: AnalyticsWrapper,
) : GuideTour {
    private var onFinished: TourAction? = null
    private var tourView: TourGuide? = null
    /**
     * Pixel size of a dimension resource, used as description margins in the keyboard and view
     * tours.
     */
    private val margin = activity.resources.getDimensionPixelSize(R.dimen.arrow_padding)
    /**
     * Read once at construction, so this instance keeps the orientation it was created with.
     */
    private val landscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Builds the steps, then prepares and shows them in one chain; PlayActivity supplies the
     * region view through getRegionView.
     */
    override fun show(activity: PlayActivity) {
        // Read before the tour starts, so step analytics follow the first-play state at that
        // moment, not after finishTour marks it done.
        val firstPlay = prefs.isFirstPlay()
        // 5 dp corners and no extra height, for the keyboard step.
        val keyboardShape = RoundedRectShape(5f, 5f, 0f)
        // Screen width in pixels, the base for the grid tip's width.
        val width = displayMetrics(activity).widthPixels
        val gridTip = createStepView(
            activity,
            activity.getString(R.string.tour_tip_grid),
            R.drawable.ic_arrow_down_right,
            R.layout.fragment_tip_step_top
        )
        // Sets the tip to 80% of the screen width, e.g. 1080 px gives 864 px. The view is inflated
        // without a parent, so its XML root layout params do not apply.
        gridTip.layoutParams = FrameLayout.LayoutParams((width * 0.8).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)

        // Orders: check 0, clues 1, grid 2, region 3, and keyboard 1 in landscape or 2 in
        // portrait. The sort keeps ties in addition order, so the keyboard step follows clues in
        // landscape and the grid in portrait. tourView is assigned only after apply returns, that
        // is after show has run.
        tourView = TourGuide.create(activity)
            .setOverlayColor(Color.argb(185, 0, 0, 0))
            .setTourListener(
                object : TourListener {
                    override fun onShow(i: Int) {
                        if (firstPlay) {
                            // Step indices are zero-based, so step 0 is logged as "onShow1".
                            analytics.logEvent("GuideTourv2", "onShow${i + 1}")
                        }
                    }

                    // This also runs when SpotlightTour.dismiss closes the tour early, so an early
                    // close still marks the first play done.
                    override fun onDismiss() {
                        // Every dismissal of this tour goes through finishTour, which also records
                        // that the first play is done.
                        finishTour()
                    }
                }
            )
            .addSteps(
                TourStep.Builder()
                    .setTargetId(R.id.action_check)
                    .setTipView(createStepView(activity, "", R.drawable.ic_arrow_left_up))
                    .setOrder(0)
                    .setAnimation(TourAnimations.defaultAnimation())
                    .setShape(CircleShape())
                    .build(),
                TourStep.Builder()
                    .setTargetId(R.id.wordViewFrameDown)
                    .setTipView(createStepView(activity, "", R.drawable.ic_arrow_left_down))
                    .setOrder(1)
                    .setAnimation(TourAnimations.defaultAnimation())
                    .setShape(CircleShape())
                    .setDescription(activity.getString(R.string.text_tip_clues))
                    .setDescriptionMargins(Spacing(0, 0, 0, dpToPx(16)))
                    .build()
            )
            .addSteps(
                TourStep.Builder()
                    .setTargetId(R.id.gridView)
                    .setTipView(gridTip)
                    .setShape(
                        RoundedRectShape(
                            radiusX = 5f,
                            radiusY = 5f,
                            height = 10f
                        )
                    )
                    .setOrder(2)
                    .setAnimation(TourAnimations.defaultAnimation())
                    .setTargetPadding(Spacing(dpToPx(8), dpToPx(8), 0, 0))
                    .build()
            ).apply {
                // The region step is added only when the activity has a region view.
                activity.getRegionView()?.let { anchor ->
                    addSteps(
                        TourStep.Builder()
                            .setTargetView(anchor)
                            .setTipView(
                                createStepView(
                                    activity,
                                    activity.getString(R.string.tour_tip_select_region),
                                    R.drawable.ic_arrow_right_down
                                )
                            )
                            .setShape(CircleShape())
                            .setAnimation(TourAnimations.defaultAnimation())
                            .setOrder(3)
                            .setDescription(activity.getString(R.string.text_tip_select_region))
                            .setTargetPadding(Spacing(0, 0, 0, 0))
                            .build()
                    )
                }

                // The keyboard step needs both the custom keyboard setting and a keyboard_holder
                // view in the layout.
                if (prefs.isCustomKeyboard()) {
                    // The keyboard target is looked up now, when the steps are built, and passed
                    // as a view rather than an id looked up at show time.
                    activity.findViewById<View>(R.id.keyboard_holder)?.let { view ->
                        addSteps(
                            TourStep.Builder()
                                .setTargetView(view)
                                .setTipView(
                                    createStepView(
                                        activity,
                                        activity.getString(R.string.tour_tip_functions),
                                        if (landscape) R.drawable.ic_arrow_left_down else R.drawable.ic_arrow_down_right,
                                        if (landscape) R.layout.fragment_tip_step_row else R.layout.fragment_tip_step_top,
                                    ).apply {
                                        (findViewById<ImageView>(R.id.tip_image)?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                                            // Changes the image's LinearLayout params in place; if
                                            // the params are of another type the cast gives null
                                            // and nothing changes.
                                            gravity = Gravity.LEFT
                                        }
                                        // In landscape the keyboard tip uses the row layout and
                                        // the down-left arrow, in portrait the top layout and the
                                        // down-right arrow.
                                        if (landscape) {
                                            (findViewById<TextView>(R.id.tip_text)?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                                                gravity = Gravity.TOP
                                            }
                                            // The row layout's own padding is cleared in
                                            // landscape.
                                            setPadding(0, 0, 0, 0)
                                        }
                                    }
                                )
                                .setShape(keyboardShape)
                                .setDescriptionMargins(Spacing(margin, margin, 0, 0))
                                .setTargetPadding(Spacing(0, 0, -dpToPx(8), 0))
                                .setOrder(if (landscape) 1 else 2)
                                .setAnimation(TourAnimations.defaultAnimation())
                                .setDescription(activity.getString(R.string.text_tip_functions))
                                .build()
                        )
                    }
                }
                // All conditional steps must be added before this point, because prepare and show
                // run here on the finished step list.
                prepare()
                show()
            }
    }

    /**
     * The layout must contain tip_image and tip_text. An imageId of 0 hides the image instead of
     * loading it.
     */
    private fun createStepView(
        activity: Activity,
        text: String,
        imageId: Int,
        layoutId: Int = R.layout.fragment_tip_step
    ): View = activity.layoutInflater.inflate(layoutId, null).apply {
        // Inflated with no parent, so the root has no layout params until a caller sets them or
        // TourGuide adds wrap-content ones.
        val image = findViewById<ImageView>(R.id.tip_image)
        if (imageId == 0) {
            image.setVisible(false)
        } else {
            image.setImageResource(imageId)
        }
        findViewById<TextView>(R.id.tip_text).text = text
    }

    override fun showStep(activity: PlayActivity) {
        // A tour already on screen blocks this one, and onFinished is not called in that case.
        if (tourView?.isShowing() == true) {
            return
        }
        // Without a region view nothing is shown, and onFinished is not called either.
        activity.getRegionView()?.also { anchor ->
            val position = IntArray(2)
            // Screen coordinates are captured once, before the tour shows; unlike the hole, the
            // rect does not follow the anchor afterwards.
            anchor.getLocationOnScreen(position)
            val anchorRect = Rect(
                position[0],
                position[1],
                position[0] + anchor.width,
                position[1] + anchor.height,
            )

            // Trace: a tap inside anchorRect calls performClick on the overlay, which moves to
            // step 1. There is none, so the tour dismisses, and onDismiss clears tourView and runs
            // onFinished. Because the touch listener returns true, the overlay's own hole and
            // cancel handling never runs.
            tourView = TourGuide.create(activity)
                .setOverlayColor(Color.argb(200, 0, 0, 0))

                // Taps inside the anchor's bounds are passed through as a click
                .setOverlayTouchListener { view, event ->
                    if (anchorRect.contains(event.x.toInt(), event.y.toInt())) {
                        // view is the overlay itself, so this advances the tour; the anchor gets
                        // no click.
                        view.performClick()
                    }
                    // Every touch on the overlay is consumed, so taps outside the anchor do
                    // nothing.
                    true
                }

                .setTourListener(
                    object : TourListener {
                        // A single-step tour; nothing is logged.
                        override fun onShow(i: Int) {
                        }

                        // tourView is cleared first, so onFinished may start another tour through
                        // this object.
                        override fun onDismiss() {
                            // Unlike finishTour, this calls onFinished on every dismissal,
                            // whatever the first-play state.
                            tourView = null
                            onFinished?.run()
                        }
                    })
                .apply {
                    // A single step, so prepare is not needed; the pulse here comes from the
                    // alpha_pulse resource, loaded with the activity as Context.
                    addSteps(
                        TourStep.Builder()
                            .setTargetView(anchor)
                            .setTipView(createStepView(activity, activity.getString(R.string.tour_tip_select_region), R.drawable.ic_arrow_right_down))
                            .setShape(RoundedRectShape())
                            .setAnimation(AnimationUtils.loadAnimation(activity, R.anim.alpha_pulse))
                            .setOrder(3)
                            .setTargetPadding(Spacing(0, 0, 0, 0))
                            .build()
                    )
                    show()
                }
        }
    }

    /**
     * A null listener clears it, so no tour runs an action when it ends.
     */
    override fun setOnFinishedListener(listener: TourAction?) {
        onFinished = listener
    }

    override fun dismiss(): Boolean {
        // The return inside the block exits dismiss, so the method returns true only when a tour
        // existed and was dismissed.
        tourView?.also {
            // For the show tour this runs finishTour through onDismiss, and for the showStep tour
            // it runs onFinished.
            it.dismiss()
            // Tours from showViewTour have no listener, so this line is what clears tourView for
            // them; for the other tours onDismiss has already cleared it.
            tourView = null
            return true
        }
        return false
    }

    /**
     * Shows one cancelable tip for view. No tour listener is set, so its end runs neither
     * finishTour nor onFinished. A tap in the hole logs the target through logTarget before the
     * target is clicked.
     */
    fun showViewTour(view: View) {
        // The bottom margin that lifts the bottom-aligned description off the overlay's edge.
        val bottomTopMargin = activity.resources.getDimensionPixelSize(R.dimen.view_tour_bottom_top_margin)

        // This tour is placed inside root_layout and can be cancelled, unlike the full-screen
        // tours above.
        tourView = TourGuide.createIn(activity.findViewById<ViewGroup>(R.id.root_layout), activity)
            .setCancelable(true)
            .setOnTargetClickListener { logTarget(it) }
            .addSteps(
                TourStep.Builder()
                    .setTargetView(view)
                    .setTipView(
                        createStepView(
                            activity,
                            activity.getString(R.string.tour_tip_userinfo),
                            if (landscape) R.drawable.ic_arrow_left_down else R.drawable.ic_arrow_right_down,
                            if (landscape) R.layout.fragment_tip_step_row else R.layout.fragment_tip_step,
                        ).apply {
                            (findViewById<ImageView>(R.id.tip_image)?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                                // Left-aligns the arrow in its LinearLayout parent, when the
                                // params are of that type.
                                gravity = Gravity.LEFT
                            }
                        }
                    )
                    .setOrder(if (landscape) 1 else 3)
                    .setDescription(activity.getString(R.string.text_tip_userinfo, 3))
                    .setDescriptionGravity(Gravity.BOTTOM)
                    .setDescriptionMargins(Spacing(margin, margin, 0, bottomTopMargin))
                    .build()
            )
            .apply {
                // Set inside apply, before show, so tourView already holds this tour while its
                // step shows.
                tourView = this
                // show would attach too; attach only adds the overlay when it has no parent.
                attach()
                show()
            }
    }

    private fun logTarget(view: View?) {
        // Kotlin's toString on a null View gives "null", so a null target still logs.
        DebugLog.debug(view.toString())
    }

    /**
     * Called only from the show tour's onDismiss.
     */
    private fun finishTour() {
        tourView = null
        // The flag is read before it is marked done, so onFinished and the "end" event happen only
        // on the tour that ends the first play.
        val firstPlay = prefs.isFirstPlay()
        // Marked done on every finishTour call, including tours closed early.
        prefs.markFirstPlayDone()
        if (firstPlay) {
            analytics.logEvent("GuideTourv2", "end")
            onFinished?.run()
        }
    }
}
