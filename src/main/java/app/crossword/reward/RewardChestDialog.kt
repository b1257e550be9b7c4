/*
 * Runs a daily reward chest dialog: the player opens one of three chests, its coins are credited
 * as hints, and an ad can then double them. onCreate injects dependencies and restores the opened
 * chest, its amount and the double flag. onCreateView captures the screen metrics that later steps
 * read. onViewCreated draws the amounts, wires the clicks and rebuilds the opened state.
 * onChestOpened credits coins, schedules flying coin animations and shows the double offer, and
 * markDoubleClaimed later turns that offer into a collect button. Coin timers sit in a
 * CompositeDisposable that onStop clears.
 */
package app.crossword.reward

import analytics.AnalyticsWrapper
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import animation.AnimatorBuilder
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import dialogs.BaseDialog
import dialogs.RewardChestHost
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import logging.DebugLog
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.PlayGamesManager
import app.crossword.SharedPrefsSettings
import app.crossword.ViewAnimations

class RewardChestDialog : BaseDialog() {

    companion object {
        /**
         * Stores rewardDay in the arguments bundle, so onCreate reads the same value back after
         * the system recreates the fragment.
         */
        fun newInstance(rewardDay: Int): RewardChestDialog {
            DebugLog.debug("newInstance rewardDay = $rewardDay")

            return RewardChestDialog().apply {
                arguments = Bundle().apply {
                    putInt("rewardDay", rewardDay)
                }
            }
        }
    }

    /**
     * These injected fields are lateinit; onCreate passes this dialog to the app component's
     * injectRewardChestDialog before any of them is read.
     */
    lateinit var gameHelper: PlayGamesManager
    lateinit var adHelper: MobileAdsManager
    lateinit var remoteConfig: RemoteConfig

    /**
     * Holds the 1-based index of the opened chest, or 0 while none is open; onChestOpened lets
     * only one chest open.
     */
    private var chestOpened = 0
    /**
     * Holds the amount credited for the opened chest, so a recreated view shows that number rather
     * than a newly drawn one.
     */
    private var chestReward = 0
    /**
     * Becomes true in markDoubleClaimed. After that, chest taps are ignored and taps on the
     * overlay or content no longer dismiss.
     */
    private var doubleClicked = false

    private var claimButton: View? = null
    private var skipButton: View? = null
    private var doubleButton: TextView? = null

    private var chancesText: TextView? = null

    private var overlayView: ViewGroup? = null
    private var host: RewardChestHost? = null
    private var blinkAnimation: Animation? = null
    private lateinit var screenSize: DisplayMetrics
    lateinit var preferences: SharedPrefsSettings
    lateinit var analyticsWrapper: AnalyticsWrapper
    private val disposables = CompositeDisposable()
    private var pendingTask: Disposable = Disposables.empty()
    private var rewardDay = 1

    override fun onDestroyView() {
        pendingTask.dispose()
        claimButton = null
        skipButton = null
        doubleButton = null
        chancesText = null
        overlayView = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    /**
     * Only these three values survive recreation; the reward list does not and is drawn again in
     * onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chestOpened", chestOpened)
        outState.putInt("chestReward", chestReward)
        outState.putBoolean("doubleClicked", doubleClicked)
    }

    override fun onStart() {
        super.onStart()
        // 전체 화면: MATCH_PARENT x MATCH_PARENT
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // 딤 제거
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onStop() {
        super.onStop()
        // Clearing cancels pending coin timers, so those coins never animate, although
        // animateCoinsCollected has already added their count to the stored hints.
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // quiz_active_height를 최대 제한으로 설정
        val maxWidth = resources.getDimensionPixelSize(R.dimen.quiz_active_height)

        // 화면 너비의 80%와 최대 너비 중 작은 값 사용
        val calculatedWidth = (screenSize.widthPixels * 0.8).toInt()
        // For example, a 1080 px wide screen gives 864 px; if the dimension resolves to 700 px,
        // the content is 700 px wide.
        val finalWidth = minOf(calculatedWidth, maxWidth)
        
        // dialogContent의 너비 설정
        val contentView = view.findViewById<View>(R.id.dialogContent)
        contentView.layoutParams?.apply {
            width = finalWidth
        }

        // 오버레이 클릭: 상자를 연 뒤 더블 보상을 받지 않았으면 다이얼로그 닫기
        overlayView = view.findViewById(R.id.overlay)
        overlayView!!.setOnClickListener {
            if (!doubleClicked && chestOpened > 0) {
                dismiss()
            }
        }

        // Applies the same rule to taps that reach the content container.
        view.findViewById<View>(R.id.dialogContent).setOnClickListener {
            if (!doubleClicked && chestOpened > 0) {
                dismiss()
            }
        }

        val chest1Reward = view.findViewById<TextView>(R.id.chest1Reward)
        val chest2Reward = view.findViewById<TextView>(R.id.chest2Reward)
        val chest3Reward = view.findViewById<TextView>(R.id.chest3Reward)

        chest1Reward.text = "?"
        chest2Reward.text = "?"
        chest3Reward.text = "?"

        // The first draw is below rewardDay and the second is at most twice it, both raised to at
        // least 1; the third equals rewardDay, and shuffling puts each on a random chest. The
        // click listeners capture this var, so they read the reassigned lists below.
        var rewards = listOf(
            Random.nextInt(rewardDay).coerceAtLeast(1),
            Random.nextInt(rewardDay * 2 + 1).coerceAtLeast(1),
            rewardDay
        ).shuffled()

        // 모든 보상이 2 미만이면 랜덤한 상자에 임의 보상 부여
        if (rewards.all { it < 2 }) {
            // With rewardDay 1 the draws are 1, then 1 or 2, then 1; when all three are 1, one
            // random chest gets 2 or 3 instead.
            rewards = rewards.toMutableList().also {
                val rewardIndex = Random.nextInt(0, 3)
                it[rewardIndex] = Random.nextInt(2) + 2 // 2~3
            }
        }

        val chest1 = view.findViewById<ImageView>(R.id.chest1)
        val chest2 = view.findViewById<ImageView>(R.id.chest2)
        val chest3 = view.findViewById<ImageView>(R.id.chest3)
        chancesText = view.findViewById(R.id.chancesText)

        // Each container passes its position in rewards and a 1-based id that becomes chestOpened.
        view.findViewById<View>(R.id.chest1Container).setOnClickListener {
            onChestOpened(chest1, chest1Reward, rewards[0], 1)
        }

        view.findViewById<View>(R.id.chest2Container).setOnClickListener {
            onChestOpened(chest2, chest2Reward, rewards[1], 2)
        }

        view.findViewById<View>(R.id.chest3Container).setOnClickListener {
            onChestOpened(chest3, chest3Reward, rewards[2], 3)
        }

        claimButton = view.findViewById(R.id.claimButton)
        skipButton = view.findViewById(R.id.skipButton)
        doubleButton = view.findViewById(R.id.doubleButton)

        // 모든 상자의 보상을 보여준 뒤 닫기
        claimButton!!.setOnClickListener {
            // Claim and skip both reveal all three amounts, unopened chests included, then dismiss
            // 600 ms later through a runnable posted on the overlay.
            chest1Reward.text = rewards[0].toString()
            chest2Reward.text = rewards[1].toString()
            chest3Reward.text = rewards[2].toString()
            overlayView!!.postDelayed({ dismiss() }, 600L)
        }

        skipButton!!.setOnClickListener {
            chest1Reward.text = rewards[0].toString()
            chest2Reward.text = rewards[1].toString()
            chest3Reward.text = rewards[2].toString()
            overlayView!!.postDelayed({ dismiss() }, 600L)
        }

        // After recreation, the opened chest is shown blank with its credited amount, and the
        // double offer returns unless it was already claimed. Blinking starts only while no chest
        // is open.
        if (chestOpened > 0) {
            // The opened chest keeps the amount that was credited, whatever was drawn again.
            rewards = rewards.toMutableList().also { it[chestOpened - 1] = chestReward }
            if (!doubleClicked) {
                showDoubleOffer(chestReward)
            }
            when (chestOpened) {
                1 -> {
                    showChestOpenedState(chest1Reward, chest1)
                }
                2 -> {
                    showChestOpenedState(chest2Reward, chest2)
                }
                3 -> {
                    showChestOpenedState(chest3Reward, chest3)
                }
            }
        } else {
            chest1.startAnimation(blinkAnimation)
            chest2.startAnimation(blinkAnimation)
            chest3.startAnimation(blinkAnimation)
        }
    }

    /**
     * Marks the double as claimed and hides the claim button at once. The double button becomes a
     * collect button: its tap flies the coins with no start delay, swaps itself for the skip
     * button and makes the dialog cancelable.
     */
    override fun markDoubleClaimed(reward: Int) {
        doubleClicked = true
        doubleButton?.setCompoundDrawables(null, null, null, null)
        doubleButton?.text = getString(R.string.get_more_coins, reward)
        doubleButton?.setOnClickListener {
            animateCoinsCollected(doubleButton!!, reward, 0)
            doubleButton?.let { ViewAnimations.setVisible(it, false) }
            skipButton?.let { ViewAnimations.setVisible(it, true) }
            isCancelable = true
        }
        claimButton?.let { ViewAnimations.setVisible(it, false) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Notifies the host of every dismissal, when an activity implementing RewardChestHost is
        // attached.
        host?.onChestDismissed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a context implementing RewardChestHost becomes the host; otherwise host stays null
        // and the host?. calls do nothing.
        if (context is RewardChestHost) {
            host = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as App).appComponent.injectRewardChestDialog(this)
        blinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.blink_seq)
        // Bundle.getInt returns 0 for a missing key, so the fallback 1 applies only when there are
        // no arguments.
        rewardDay = arguments?.getInt("rewardDay") ?: 1

        // The dialog is not cancelable at first. On restore it is cancelable only when a chest is
        // open and the double is unclaimed, which matches the overlay tap rule.
        isCancelable = false
        savedInstanceState?.let {
            doubleClicked = it.getBoolean("doubleClicked")
            chestOpened = it.getInt("chestOpened")
            chestReward = it.getInt("chestReward")
            isCancelable = !doubleClicked && chestOpened > 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.item_reward_chest, container, false)

        // This must run here because onViewCreated, which is called after onCreateView, reads the
        // lateinit screenSize.
        screenSize = ActivityUtils.getDisplayMetrics(context)

        // requestFeature must be called before the window content is set, which this placement
        // ensures.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return rootView
    }

    /**
     * Credits count hints up front, then flies one coin per hint from view toward the host's root
     * view. Each coin carries its own running total, so the counter rises by one per landing: with
     * 5 stored hints and count 3, the texts are 6, 7 and 8. Without a host root view, the hints
     * stay credited but nothing animates.
     */
    private fun animateCoinsCollected(view: View, count: Int, startDelay: Int = 1000) {
        var currentHints = preferences.getHints()
        preferences.addHintsCount(count, false)
        gameHelper.checkAchievements(requireActivity())
        val rootView = host!!.rootView ?: return
        val coinsView = rootView.findViewById<TextView>(R.id.progress)
        val overlay = overlayView!!
        // Gives the vertical offset passed to AnimatorBuilder: the screen height minus the
        // overlay's measured height.
        val distance = screenSize.heightPixels - overlay.measuredHeight

        // Each coin waits startDelay plus (i + 1) × 125 ms. With the default 1000 ms and count 3,
        // the coins start at 1125, 1250 and 1375 ms; with 0 from markDoubleClaimed, they start at
        // 125, 250 and 375 ms.
        for (i in 0 until count) {
            ++currentHints
            val currentHintsString = currentHints.toString()
            val animatorBuilder = AnimatorBuilder(context)
                .setContainer(overlay)
                .setFrom(view)
                .setTo(rootView)
                .setOffsetY(distance)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Landing callbacks can fire after the dialog is removed, and the isAdded
                        // check skips all their work in that case.
                        if (isAdded) {
                            coinsView?.text = currentHintsString
                            host?.rootView?.startAnimation(blinkAnimation)
                            host?.soundPlayer?.playButton()

                            // Only the last coin's landing syncs the hints relay, so no sync
                            // happens here when count is 0.
                            if (i == count - 1) {
                                preferences.syncHintsRelay()
                            }
                        }
                    }
                })
            animatorBuilder.imageRes = R.drawable.info_coins
            // 코인마다 125ms 간격으로 순차 애니메이션
            disposables.add(
                Single.timer(startDelay + (i + 1) * 125.toLong(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(DelayedStartObserver(animatorBuilder))
            )
        }
    }

    /**
     * Shows the opened chest blank with the stored chestReward; only the restore path in
     * onViewCreated calls it.
     */
    private fun showChestOpenedState(rewardView: TextView, chestView: ImageView) {
        rewardView.text = chestReward.toString()
        chestView.setImageResource(R.drawable.chest_blank)
    }

    private fun showDoubleOfferState(reward: Int) {
        val button = doubleButton ?: return
        // Shows the stored daily reward counter minus one as the remaining chances; the text
        // appears only when that value is above 0.
        val dailyRewardCount = preferences.getDailyRewardCounter() - 1

        button.visibility = View.VISIBLE
        // Raises the offered amount to at least 3, so a chest worth 2 is advertised as 3.
        button.text = getString(R.string.double_double_reward, reward.coerceAtLeast(3))
        claimButton?.visibility = View.VISIBLE

        if (dailyRewardCount > 0) {
            chancesText?.let { ViewAnimations.setVisible(it, true) }
            chancesText?.text = resources.getQuantityString(
                R.plurals.nrOfChances,
                dailyRewardCount,
                dailyRewardCount
            )
        }

        // Asks the host to show the ad for this reward; the claim button fades out only when
        // adHelper reports an ad.
        button.setOnClickListener {
            host?.showDoubleRewardAd(reward)
            if (adHelper.hasAd()) {
                fadeOutView(claimButton!!)
            }
        }
        // With repeatCount 6 and REVERSE, alpha swings between 1.0 and 0.3 over seven 1 s passes,
        // about 7 s in all.
        button.startAnimation(createBlinkAnimation(6))
    }

    /**
     * Both the first opening and the restore in onViewCreated route through this wrapper.
     */
    private fun showDoubleOffer(reward: Int) {
        showDoubleOfferState(reward)
    }

    private fun createBlinkAnimation(repeatCount: Int) = AlphaAnimation(1.0f, 0.3f).apply {
        duration = 1000L
        interpolator = LinearInterpolator()
        repeatMode = Animation.REVERSE
        this.repeatCount = repeatCount
    }

    private fun fadeOutView(view: View) {
        // After the 300 ms fade, ChestHideListener sets the view GONE, so it also stops taking
        // space and clicks.
        view.animate().alpha(0f).setDuration(300).setListener(ChestHideListener(view)).start()
    }

    private fun onChestOpened(
        chestImage: ImageView,
        chestReward: TextView,
        reward: Int,
        chestId: Int
    ) {
        // Once the double is claimed, no chest can be opened.
        if (doubleClicked) {
            return
        }
        // Only the first tapped chest opens; a positive chestOpened or an activated image blocks
        // the rest.
        if (!chestImage.isActivated && chestOpened <= 0) {
            chestOpened = chestId
            chestImage.setImageResource(R.drawable.chest_animation_closing)
            val anim = chestImage.drawable
            (anim as AnimationDrawable).start()
            chestImage.isActivated = true
            // The chestReward parameter is the TextView, so the qualifier is needed to reach the
            // Int field.
            this@RewardChestDialog.chestReward = reward
            chestReward.text = reward.toString()
            animateCoinsCollected(chestImage, reward)
            showDoubleOffer(reward)
            preferences.setDailyRewardCollected(true)
            analyticsWrapper.logChestOpened(reward, rewardDay)
        }
    }

    /**
     * Starts the animation when its timer fires; the emitted value is unused and errors are
     * dropped.
     */
    private class DelayedStartObserver(private val builder: AnimatorBuilder) : DisposableSingleObserver<Long>() {

        override fun onSuccess(delay: Long) {
            dispatchDelayed(delay)
        }

        override fun onError(e: Throwable) = Unit

        fun dispatchDelayed(delay: Long) {
            builder.start()
        }
    }

    private class ChestHideListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            view.visibility = View.GONE
        }
    }

}
