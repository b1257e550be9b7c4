/*
 * Base for game screens that adds purchase feedback, a hint counter, a daily reward streak, a
 * rating prompt, a notification permission request and an ad consent check. onCreate injects
 * dependencies, registers the permission launcher and requests consent info. onStart and onStop
 * bind the stored hint count to the counter view, and onResume and onPause add and remove the
 * purchase listener and close open dialogs. refreshUi runs updateRewardStreak and then
 * checkDailyReward: the first sets the streak day in rewardDay, the second offers that day's chest
 * if it was not collected. In the rating chain, "yes" leads to the store dialog and "not yet"
 * leads to the feedback dialog; every final answer either marks the prompt shown or postpones it
 * by two days.
 */
package app.crossword.ui

import analytics.AnalyticsWrapper
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import timber.log.Timber
import app.crossword.ActivityUtils
import app.crossword.PlayGamesManager
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import app.crossword.StreakChecker
import billing.BillingManager
import billing.RemoteConfig
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.notif.NotificationHelper
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import dialogs.RewardChestHost
import purchases.PurchaseListener
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.min

abstract class GameActivity : BaseActivity(), RewardChestHost {

    /**
     * Found in the buy action's view in onPrepareOptionsMenu; it stays null until the menu is
     * prepared, and streak and counter updates do nothing while it is null.
     */
    protected var counterView: TextView? = null
    /**
     * Streak day set by updateCounterDisplay; at 0, checkDailyReward offers no chest.
     */
    private var rewardDay = 0

    /**
     * Holds whichever rating, feedback or store dialog was shown last, so onPause can dismiss it.
     */
    private var ratingDialog: AlertDialog? = null
    private var notificationDialog: AlertDialog? = null

    /**
     * These fields are filled by injectBaseActivity in onCreate; reading one before that throws.
     */
    lateinit var preferences: SharedPrefsSettings
    lateinit var gameHelper: PlayGamesManager
    override lateinit var soundPlayer: SoundPlayer
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var remoteConfig: RemoteConfig
    private lateinit var consentInformation: ConsentInformation
    lateinit var storeHelper: BillingManager

    /**
     * Registered in onCreate, because the Activity Result API requires registration before the
     * activity starts; cleared in onDestroy.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var hintsSubscription: Disposable = Disposables.empty()

    /**
     * Both callbacks switch to the UI thread before showing a toast; a failure whose text is
     * exactly "USER_CANCELED" shows nothing.
     */
    private val purchaseListener: PurchaseListener = object : PurchaseListener {
        override fun onPurchaseCompleted(purchase: Purchase) {
            this@GameActivity.runOnUiThread {
                App.showToast(this@GameActivity, getString(R.string.thanks_purchase))
                soundPlayer.playButton()
            }
        }

        override fun onPurchaseFailed(str: CharSequence) {
            if (str != "USER_CANCELED") {
                this@GameActivity.runOnUiThread {
                    App.showToast(
                        this@GameActivity,
                        str
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (this.applicationContext as App).appComponent.injectBaseActivity(this)

        // The result only goes to onPermissionResult, which logs it and reports it to analytics.
        this.permissionLauncher = this.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { given: Boolean? ->
            this.onPermissionResult(
                given!!
            )
        }
        // Runs on every creation; on success the consent form is shown if required, and request
        // errors are only logged.
        requestConsent()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.permissionLauncher = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the add in onResume, so purchase toasts appear only while this screen is in
        // front.
        storeHelper.listeners.remove(this.purchaseListener)
        ratingDialog?.dismiss()
        ratingDialog = null
        notificationDialog?.dismiss()
        notificationDialog = null
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val buyItem = menu.findItem(R.id.action_buy)
        // The counter shows the hint count at this moment; later changes arrive through
        // hintsSubscription.
        if (buyItem != null && buyItem.actionView != null) {
            counterView = buyItem.actionView!!.findViewById(R.id.counter_tv)
            counterView!!.text = preferences.getHints().toString()
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        storeHelper.listeners.add(this.purchaseListener)
        storeHelper.refreshBilling()

        // ask for a rating right after a level was solved
        if (!preferences.isAskRateShown) {
            val solved: Int = preferences.getSolvedCount()
            if (solved >= 15) {
                val now = System.currentTimeMillis()
                val lastTime: Long = preferences.getSolveLastTime()
                val withinLastMinute = TimeUnit.MINUTES.toMillis(1) > (now - lastTime)
                if (withinLastMinute && now > preferences.getAskRateTime()) {
                    showRatePrompt()
                }
            }
        }
    }

    /**
     * Acts only when notifications are on in settings and permission is missing. If a rationale is
     * due, the app's own dialog comes first; otherwise the system request is made only on API 33
     * and later, where POST_NOTIFICATIONS is a runtime permission.
     */
    protected fun requestNotificationPermission() {
        if (!preferences.isNotifications()) {
            return
        }
        if (!NotificationHelper.instance.hasNotificationPermission(this)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationPermissionDialog()
            } else if (Build.VERSION.SDK_INT >= 33) {
                permissionLauncher?.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Started here, and onStop calls dispose() on it. The counter text changes only while a
        // counter view exists.
        hintsSubscription = preferences.getHintsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { i -> if (counterView != null) counterView!!.text = "" + i }
    }

    override fun onStop() {
        super.onStop()
        hintsSubscription.dispose()
    }

    open fun updateRewardStreak() {
        if (counterView == null) {
            return
        }
        // The stored streak count before today's open.
        var c = preferences.getDailyRewardCounter()
        if (!preferences.isDailyRewardCollected() && c > 0) {
            // Reward still uncollected: the counter is shown capped at FULL_REWARD_DAYS and
            // nothing stored changes, so a stored count of 9 shows 6.
            updateCounterDisplay(min(c, FULL_REWARD_DAYS))
        } else {
            try {
                val difference =
                    StreakChecker.dayDifference(preferences.getLastOpenTime(), Date())
                // first open on another day: advance the streak, or restart it if the date went back
                if (difference != 0) {
                    // Example: c = 3 on a later day gives result 4 and a stored 4; c = 7 gives a
                    // capped result of 6 and a stored 8; a negative difference gives result 1 and
                    // a stored 1.
                    var result = c + 1
                    if (difference < 0) {
                        c = 0
                        result = 1
                    } else if (c > FULL_REWARD_DAYS - 1) {
                        result = FULL_REWARD_DAYS
                    }
                    // Each new day reopens the reward, so checkDailyReward can offer the chest
                    // again.
                    preferences.setDailyRewardCollected(false)
                    updateCounterDisplay(result)
                    // Only reached when c was 4, since the displayed day is exactly 5 then.
                    if (result == 5) {
                        gameHelper.unlockFiveDayStreakAchievement(this@GameActivity)
                    }
                    // Checks the uncapped count c, not the displayed day, which never exceeds 6.
                    if (c >= 30) {
                        gameHelper.unlockThirtyDayStreakAchievement(this@GameActivity)
                    }
                    preferences.setDailyRewardCounter(c + 1)
                    hintsUpdated()
                }
                // Updated whenever this branch runs, same day included, so the next comparison
                // uses the latest open. An exception skips this update after logging.
                preferences.setLastOpenTime(System.currentTimeMillis())
            } catch (th: Exception) {
                Timber.e(th)
            }
        }
    }

    open fun hintsUpdated() {
        counterView?.text = preferences.getHints().toString()
    }

    /**
     * The streak day the daily chest shows.
     */
    open fun updateCounterDisplay(count: Int) {
        rewardDay = count
    }

    /**
     * The hint counter, which screens wait for before they refresh; the daily chest's coins fly
     * to it.
     */
    open val hintCounter: TextView?
        get() = counterView

    /**
     * The reward chest host's root view is the same counter view, so it is null until the menu is
     * prepared.
     */
    override val rootView: View?
        get() = counterView

    /**
     * Runs once the counter is shown: the streak moves on and the day's chest is offered.
     */
    open fun refreshUi() {
        updateRewardStreak()
        checkDailyReward()
    }

    /**
     * rewardDay is set only through updateCounterDisplay, so updateRewardStreak must run first, as
     * refreshUi does.
     */
    open fun checkDailyReward() {
        if (rewardDay > 0 && !preferences.isDailyRewardCollected()) {
            showDailyRewardDialog(rewardDay)
        }
    }

    /**
     * Receives the streak day held in rewardDay.
     */
    abstract fun showDailyRewardDialog(reward: Int)

    private fun requestConsent() {
        val params: ConsentRequestParameters = ConsentRequestParameters.Builder().build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation.requestConsentInfoUpdate(
            this,
            params,
            { this.showConsentFormIfRequired() },
            { this.logConsentRequestError(it) })
    }

    private fun showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            this
        ) { this.logConsentFormError(it) }
    }

    /**
     * The error can be null; then both parts print as "null".
     */
    private fun logConsentFormError(consentError: FormError?) {
        val log = String.format("%s: %s", consentError?.errorCode, consentError?.message)
        Timber.w(log)
    }

    private fun logConsentRequestError(consentError: FormError) {
        Timber.w("%s: %s", consentError.errorCode, consentError.message)
    }

    private fun onPermissionResult(isGranted: Boolean) {
        Timber.d("Permission is granted %s", isGranted)
        analyticsWrapper.logEvent("prm_notif", isGranted.toString())
    }

    private fun showFeedbackDialog() {
        // Five times the remote hint reward; for example, a reward of 3 shows 15 in the title.
        // This dialog only names the figure, while the store path grants it.
        val reward = remoteConfig.getHintsReward() * 5
        ratingDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.feedback_title_new, reward))
            .setPositiveButton(R.string.btn_yes) { d: DialogInterface, which: Int ->
                this.openFeedbackActivity(
                    d, which
                )
            }
            .setNegativeButton(R.string.btn_no_thanks) { d: DialogInterface, which: Int ->
                this.onFeedbackLater(
                    d,
                    which
                )
            }
            .show()
    }

    private fun openFeedbackActivity(d: DialogInterface, i: Int) {
        d.dismiss()
        startActivity(Intent(this@GameActivity, FeedbackActivity::class.java))
        // Marking the prompt shown stops the onResume check from asking again.
        preferences.markAppRateShown()
    }

    private fun onFeedbackLater(d: DialogInterface, i: Int) {
        d.dismiss()
        preferences.markAppRateShown()
    }

    /**
     * It cannot be cancelled, so the user must choose: "yes" leads to the store dialog and "not
     * yet" to the feedback dialog.
     */
    private fun showRatePrompt() {
        ratingDialog = AlertDialog.Builder(this)
            .setMessage(R.string.rate_prompt)
            .setPositiveButton(R.string.btn_yes) { d: DialogInterface, which: Int ->
                this.onRateLike(
                    d,
                    which
                )
            }
            .setNegativeButton(R.string.btn_not_yet) { d: DialogInterface, which: Int ->
                this.onRateDislike(
                    d,
                    which
                )
            }
            .setCancelable(false)
            .show()
    }

    private fun onRateLike(d: DialogInterface, i: Int) {
        d.dismiss()
        showRateDialog()
        analyticsWrapper.logEvent("rate_please", "like")
    }

    private fun onRateDislike(d: DialogInterface, i: Int) {
        d.dismiss()
        showFeedbackDialog()
        analyticsWrapper.logEvent("rate_please", "dislike")
    }

    private fun showNotificationPermissionDialog() {
        notificationDialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_notification_prompt)
            .setPositiveButton(R.string.btn_yes) { d: DialogInterface, which: Int ->
                this.onNotificationAllow(
                    d,
                    which
                )
            }
            .setNegativeButton(R.string.btn_no_thanks) { d: DialogInterface, which: Int ->
                this.onNotificationDeny(
                    d,
                    which
                )
            }
            .setCancelable(false)
            .show()
    }

    private fun onNotificationAllow(d: DialogInterface, i: Int) {
        d.dismiss()
        // Reached only from the rationale dialog, after the user agreed to be asked.
        permissionLauncher!!.launch(Manifest.permission.POST_NOTIFICATIONS)
        analyticsWrapper.logEvent("dialog_notif", "yes")
    }

    private fun onNotificationDeny(d: DialogInterface, i: Int) {
        d.dismiss()
        analyticsWrapper.logEvent("dialog_notif", "no")
    }

    private fun showRateDialog() {
        ratingDialog = AlertDialog.Builder(this)
            .setMessage(R.string.dialog_rate_prompt)
            .setPositiveButton(R.string.btn_rate) { d: DialogInterface, which: Int ->
                this.onRateGoToStore(
                    d,
                    which
                )
            }
            .setNegativeButton(R.string.btn_later) { d: DialogInterface, which: Int ->
                this.onRateLater(
                    d,
                    which
                )
            }
            .setNeutralButton(R.string.btn_no_thanks) { d: DialogInterface, which: Int ->
                this.onRateNo(
                    d,
                    which
                )
            }
            .show()
    }

    /**
     * The prompt is not marked shown, so it can return after a solve once two days have passed.
     */
    private fun onRateLater(d: DialogInterface, i: Int) {
        d.dismiss()
        preferences.setAskRateTime(
            System.currentTimeMillis() + TimeUnit.DAYS.toMillis(
                2
            )
        )
        analyticsWrapper.logEvent("rate_please", "later")
    }

    private fun onRateNo(d: DialogInterface, i: Int) {
        d.dismiss()
        preferences.markAppRateShown()
        analyticsWrapper.logEvent("rate_please", "no")
    }

    private fun onRateGoToStore(d: DialogInterface, i: Int) {
        d.dismiss()
        ActivityUtils.openAppPage(this, packageName)
        // Grants five times the remote hint reward as soon as the store page opens, whether or not
        // a review follows.
        preferences.addHints(remoteConfig.getHintsReward() * 5)
        preferences.markAppRateShown()
        App.showToast(this@GameActivity, getString(R.string.thanks_for_review))
        analyticsWrapper.logEvent("rate_please", "go_to_store")
    }

    companion object {
        /**
         * Caps only the displayed streak day; the stored streak counter keeps growing past it.
         */
        private const val FULL_REWARD_DAYS = 6
    }
}
