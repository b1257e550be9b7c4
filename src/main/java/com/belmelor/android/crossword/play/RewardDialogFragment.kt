/*
 * Shows the dialog that follows a level: its rating and stars and, after a fresh solve, a hint
 * reward that the player can collect or double through a rewarded ad. onCreate injects
 * dependencies and reads the arguments written by newInstance. Through prefs.setLastForward and
 * prefs.lastForward it ties an uncollected reward to the level file, so reopening the dialog for
 * that file offers the reward again. onCreateView caches the views, and onViewCreated wires them
 * according to justSolved and hintCount. The host activity receives events through
 * RewardDialogListener, and timer subscriptions live in disposables, which onStop and
 * onDestroyView clear.
 */
package com.belmelor.android.crossword.play

import billing.RemoteConfig
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.LevelLoader
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import app.crossword.ViewAnimations
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Level
import dialogs.RewardCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import analytics.AnalyticsWrapper
import animation.AnimatorBuilder
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max

/**
 * Also receives onReward through RewardCallback, which replaces the pending hint count with the
 * doubled one.
 */
class RewardDialogFragment : DialogFragment(), RewardCallback {
    @Inject
    lateinit var prefs: SharedPrefsSettings
    @Inject
    lateinit var adHelper: MobileAdsManager
    @Inject
    lateinit var remoteConfigManager: RemoteConfig
    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var soundPlayer: SoundPlayer

    /**
     * True when a claimable reward is shown; onCreate also sets it when a stored uncollected
     * reward matches the level file, even if the arguments said otherwise.
     */
    private var justSolved = false
    private var message = ""
    private var starCount = 0
    /**
     * Hints still to be collected; collecting sets it to 0, and onReward replaces it with the
     * doubled count.
     */
    private var hintCount = 0
    private var nextLevelFile: String? = null
    /**
     * Once true, the double button stays hidden; it is saved in onSaveInstanceState so a recreated
     * dialog does not offer doubling twice.
     */
    private var doubled = false

    /**
     * Set in onCreateView and nulled in onDestroyView so the fragment does not keep an old view
     * hierarchy alive.
     */
    private var hintCountView: TextView? = null
    private var doubleRewardView: TextView? = null
    private var shareView: TextView? = null
    private var continueView: TextView? = null
    private var dividerView: View? = null
    private var closeView: View? = null

    /**
     * Stays null unless the host context implements RewardDialogListener, so every call goes
     * through a safe call.
     */
    private var listener: RewardDialogListener? = null
    private val disposables: CompositeDisposable = CompositeDisposable()

    private fun refreshHintLabel() {
        doubleRewardView?.let { ViewAnimations.setVisible(it, false) }
        hintCountView?.text = getString(R.string.hints, hintCount)
    }

    /**
     * Launches one flying animation per hint from the count label to the host's target view,
     * staggered 100 ms apart. For count 4 each lasts 1500/4 = 375 ms and they start at 100, 200,
     * 300 and 400 ms. The early return for 0 also keeps 1500 / count from dividing by zero.
     */
    private fun animateRewardCount(count: Int, start: Int) {
        if (count == 0) return

        val target = listener?.getRewardTarget() ?: return
        val hintCountView = this.hintCountView ?: return
        val parent = view?.findViewById<ViewGroup>(R.id.main_container) ?: return
        val displayMetrics = ActivityUtils.getDisplayMetrics(target.context)
        val hintTextView = target.findViewById<TextView>(R.id.hint_count)
        // Screen height minus the dialog container height, passed to AnimatorBuilder as the
        // vertical offset.
        val distance = displayMetrics.heightPixels - parent.measuredHeight

        for (i in 0 until count) {
            // Captured per iteration, so each finishing animation writes its own running total:
            // start 10 and count 3 give labels 11, 12 and 13.
            val hintCount = start + i + 1
            val animator = AnimatorBuilder(context)
                .setContainer(parent)
                .setFrom(hintCountView)
                .setTo(target)
                .setOffsetY(distance)
                .setDuration(1500 / count)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The fragment may be removed before the animation ends.
                        if (!isAdded) return
                        hintTextView.text = hintCount.toString()
                        soundPlayer.playButton()
                    }
                })

            disposables.add(
                Single.timer((i + 1) * 100L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<Long>() {
                        override fun onSuccess(t: Long) {
                            if (isAdded) {
                                animator.start()
                            }
                        }

                        override fun onError(e: Throwable) {
                            // timer errors are ignored
                        }
                    })
            )
        }
    }

    /**
     * Clearing disposables here stops pending timers from starting animators on a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hintCountView = null
        doubleRewardView = null
        shareView = null
        continueView = null
        closeView = null
        dividerView = null
        disposables.clear()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * onCreate reads these after the arguments and the stored reward, so they take precedence on
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("doubled", doubled)
        outState.putInt("reward", hintCount)
    }

    /**
     * Makes the window fill the screen with a transparent background and no dimming, so the layout
     * draws its own backdrop.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    /**
     * Pending animations are dropped rather than resumed, because nothing restarts the timers on
     * the next start.
     */
    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // message
        val messageView = view.findViewById<TextView>(R.id.message)
        messageView.text = message
        // level difficulty
        val levelView = view.findViewById<TextView>(R.id.level)
        // Any star count other than 3 or 2, including 0, shows the normal label.
        when (starCount) {
            3 -> levelView.setText(R.string.optimal)
            2 -> levelView.setText(R.string.good)
            else -> levelView.setText(R.string.normal)
        }
        // stars
        val starsView = view.findViewById<ImageView>(R.id.stars)
        if (remoteConfigManager.isRewardIconEnabled) {
            ViewAnimations.setVisible(starsView, true)
            if (starCount == 3) {
                starsView.setImageResource(R.drawable.stars_3)
            } else if (starCount == 2) {
                starsView.setImageResource(R.drawable.stars_2)
            } else {
                starsView.setImageResource(R.drawable.stars_1)
            }
        }

        val actionContinueListener = View.OnClickListener {
            listener?.onContinue()
            dismiss()
        }

        continueView?.setOnClickListener(actionContinueListener)

        closeView?.setOnClickListener {
            dismiss()
        }

        // The dialog is not cancelable while a reward is pending. Both branches below make it
        // cancelable again once nothing remains to collect.
        if (justSolved) {

            setCancelable(false)

            // In this mode the share button opens the next level, and it gets no handler when
            // there is no next file.
            if (nextLevelFile != null) {
                shareView?.setOnClickListener {
                    listener?.openNextLevel(nextLevelFile!!)
                    dismiss()
                }
            }

            if (hintCount > 0) {
                if (doubled) {
                    refreshHintLabel()
                } else {
                    // A doubled reward is never below 3: 1 becomes 3, 2 becomes 4 and 5 becomes
                    // 10.
                    val doubledHintCount = max(3, hintCount * 2)

                    doubleRewardView?.text = getString(R.string.btn_double, doubledHintCount)
                    doubleRewardView?.let { ViewAnimations.setVisible(it, true) }

                    doubleRewardView?.setOnClickListener {
                        // The forced count is set before the ad is shown, and the event is logged
                        // only when showRewarded reports that an ad was shown.
                        adHelper.setForcedRewardCount(doubledHintCount)
                        if (adHelper.showRewarded(requireActivity())) {
                            analyticsWrapper.logDoubleReward(hintCount)
                        }
                    }
                }
                hintCountView?.let { ViewAnimations.setVisible(it, true) }
                hintCountView?.text = getString(R.string.hints, hintCount)

                // Collecting reveals the actions and animates from the current prefs.hints. That
                // argument is read before addHintsCount raises the total, so the labels count up
                // from the old value. It then clears the stored reward so the dialog for this file
                // does not offer it again.
                hintCountView!!.setOnClickListener {
                    doubleRewardView?.let { ViewAnimations.setVisible(it, false) }
                    hintCountView?.let { ViewAnimations.setVisible(it, false) }
                    shareView?.let { ViewAnimations.setVisible(it, nextLevelFile != null) }
                    continueView?.let { ViewAnimations.setVisible(it, true) }
                    closeView?.let { ViewAnimations.setVisible(it, true) }
                    setCancelable(true)
                    animateRewardCount(hintCount, prefs.hints)
                    prefs.addHintsCount(hintCount, false)
                    hintCount = 0
                    prefs.setLastForward(null, 0)
                }
            } else {
                // With nothing to collect, the actions show immediately.
                shareView?.let { ViewAnimations.setVisible(it, nextLevelFile != null) }
                continueView?.let { ViewAnimations.setVisible(it, true) }
                closeView?.let { ViewAnimations.setVisible(it, true) }
                setCancelable(true)
            }
        } else {
            // Outside a solve, the share button becomes a rate button that reports to the host.
            doubleRewardView?.let { ViewAnimations.setVisible(it, false) }
            hintCountView?.let { ViewAnimations.setVisible(it, false) }
            shareView?.visibility = View.VISIBLE
            shareView?.setText(R.string.btn_rate)
            shareView?.setOnClickListener {
                listener?.onRateClicked(this)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Marks the reward as doubled and shows the new count in place of the old one.
     */
    override fun onReward(count: Int) {
        doubled = true
        hintCount = count
        refreshHintLabel()
    }

    /**
     * Hint totals are synced before the host learns of the dismissal and whether a reward was
     * shown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        prefs.syncHintsRelay()
        listener?.onDialogDismissed(justSolved)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RewardDialogListener) {
            listener = context
        }
    }

    /**
     * Injection must come before the arguments are read, because the default hint count comes from
     * remoteConfigManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appComponent = (requireContext().applicationContext as App).appComponent
        appComponent.injectRewardDialogFragment(this)

        val args = requireArguments()
        justSolved = args.getBoolean("just", false)
        message = args.getString("msg", "")
        nextLevelFile = args.getString("nfile")
        val file = args.getString("fl")
        hintCount = args.getInt("hints", remoteConfigManager.defaultHints)
        starCount = args.getInt("stars", 0)
        // Store the unclaimed reward against this level file so that reopening the dialog for the
        // same file can offer it again until it is collected. A recreated dialog stored it already
        // and may have had it collected since.
        if (justSolved && hintCount > 0 && file != null && file.isNotEmpty()) {
            if (savedInstanceState == null) {
                prefs.setLastForward(file, hintCount)
            }
        } else {
            // lastForward pairs a file with a count. A case-insensitive match with a positive
            // count turns the dialog into the reward mode with that stored count and logs that it
            // was not collected.
            val lastFwd = prefs.lastForward
            if (lastFwd != null && file != null && file.equals(lastFwd.first, ignoreCase = true)) {
                if (lastFwd.second > 0) {
                    justSolved = true
                    hintCount = lastFwd.second

                    analyticsWrapper.logEvent("not_collected_reward", "slvd_dlg")
                }
            }
        }

        // These restored values override the hint count taken from the arguments or from
        // lastForward.
        if (savedInstanceState != null) {
            doubled = savedInstanceState.getBoolean("doubled")
            hintCount = savedInstanceState.getInt("reward")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_reward, container, false)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        hintCountView = view.findViewById(R.id.continue_count)
        doubleRewardView = view.findViewById(R.id.double_reward)
        shareView = view.findViewById(R.id.share)
        continueView = view.findViewById(R.id.continue_to_solve)
        dividerView = view.findViewById(R.id.line)
        closeView = view.findViewById(R.id.close)

        // header color
        view.findViewById<TextView>(R.id.level)?.let {
            // Uses the level type color when the host is PlayActivity and the theme's primary
            // color otherwise. The cast expects the label's background to be a GradientDrawable.
            val color = (activity as? PlayActivity)?.getLevelTypeColor()
                ?: ActivityUtils.getThemeColor(requireActivity(), R.attr.colorPrimary)
            (it.background as GradientDrawable).setColor(color)
        }

        // width
        val outMetrics = ActivityUtils.getDisplayMetrics(view.context)
        val maxWidth = resources.getDimensionPixelSize(R.dimen.dialog_max_width)
        // The width is 80% of the screen, capped at dialog_max_width; a 1080 px screen gives 864
        // px unless the cap is smaller.
        view.findViewById<View>(R.id.dialog)?.layoutParams?.width =
            (minOf((outMetrics.widthPixels * 0.8).toInt(), maxWidth))

        // cancel
        view.setOnClickListener {
            // Tapping the backdrop closes the dialog only when it is cancelable, so a pending
            // reward blocks this too.
            if (isCancelable) dismiss()
        }

        // collect
        val collectView = view.findViewById<TextView>(R.id.collect)

        val level = listener?.getLevel()

        // Sharing needs the level from the host; without one, the collect button is hidden.
        if (level != null) {
            collectView.setOnClickListener {
                val emojiPattern = LevelLoader.toEmojiGrid(level)

                // The text is built from the word count and an emoji grid of the level.
                val text = getString(R.string.emoji_share_2, level.words.size, emojiPattern)
                activity?.let {
                    ActivityUtils.shareText(it, text)
                }
            }
        } else {
            ViewAnimations.setVisible(collectView, false)
        }

        return view
    }

    /**
     * Implemented by the host activity; onAttach picks it up from the context.
     */
    interface RewardDialogListener {
        fun openNextLevel(file: String)
        fun onDialogDismissed(justSolved: Boolean)
        fun onRateClicked(dialog: DialogFragment)
        fun onContinue()
        fun getRewardTarget(): View?
        fun getLevel(): Level?
    }

    companion object {
        /**
         * The keys written here must match those read in onCreate. nfile is left out when null, so
         * onCreate reads it back as null.
         */
        fun newInstance(
            just: Boolean,
            msg: String,
            hints: Int,
            stars: Int,
            nfile: String?,
            file: String
        ): RewardDialogFragment {
            val fragment = RewardDialogFragment()
            val arguments = Bundle().apply {
                putBoolean("just", just)
                putString("msg", msg)
                putString("fl", file)
                putInt("hints", hints)
                putInt("stars", stars)
                nfile?.let {
                    putString("nfile", nfile)
                }
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
