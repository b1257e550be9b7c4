/*
 * Runs the ad, billing and cloud-save services under Robolectric, each built by hand from one
 * application, remote config and settings. Rx io and main-thread work moves to the trampoline
 * scheduler, so it runs at once on the test thread. idle drains the main looper, and each test
 * calls it after an asynchronous step before asserting. Purchases added for a test are cleared
 * afterwards so they do not reach the next test.
 */
package billing

import android.app.Activity
import analytics.AnalyticsWrapper
import app.crossword.MobileAdsManager
import app.crossword.PlayGamesManager
import app.crossword.GamePreferences
import app.crossword.SharedPrefsSettings
import app.di.AppModule
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import promo.PromoPrefs
import purchases.PurchaseListener

@RunWith(RobolectricTestRunner::class)
class StoreServicesTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val config = RemoteConfig()
    /**
     * Shared by every service a test builds, so a change such as the buyer flag is seen by all of
     * them.
     */
    private val prefs = SharedPrefsSettings(app, config)
    private val analytics = AnalyticsWrapper(app, prefs, null)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        BillingClient.clearPurchasesForTest()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    /**
     * Initializes, then resumes, then drains the looper, leaving a manager ready to show ads.
     */
    private fun readyAds(): MobileAdsManager {
        val ads = MobileAdsManager(app, analytics, prefs, config)
        ads.initialize(activity)
        ads.onResume(activity)
        idle()
        return ads
    }

    @Test
    fun aRewardedAdGrantsItsHintsToTheListenersAndIsCounted() {
        val granted = ArrayList<Int>()
        val ads = readyAds()
        ads.addListener(object : MobileAdsManager.RewardListener {
            override fun onReward(discountPercents: Int) { granted.add(discountPercents) }
            override fun onAdDismissed() {}
        })
        assertTrue(ads.showRewarded(activity))
        idle()
        // The listener must get exactly one reward, equal to the remote config's value, and the
        // stored count must rise to 1.
        assertEquals(listOf(config.getRewardPercents()), granted)
        assertEquals(1, prefs.getRewardedAdCount())
    }

    @Test
    fun aScreenResumedBeforeTheAdsInitEndedStillGetsAnAd() {
        val ads = MobileAdsManager(app, analytics, prefs, config)
        // Resume comes before initialize, the reverse of readyAds, and an interstitial must still
        // be ready once the looper drains.
        ads.onResume(activity)
        ads.initialize(activity)
        idle()
        assertTrue(ads.showInterstitial(activity))
    }

    @Test
    fun anInterstitialIsShownButNotToABuyer() {
        assertTrue(readyAds().showInterstitial(activity))
        prefs.setBuyer(true)
        // A fresh manager is built after the buyer flag is set; with the flag set, it refuses the
        // interstitial.
        assertFalse(readyAds().showInterstitial(activity))
    }

    @Test
    fun aPurchaseEndsUnpaidAndAnUnsignedOneGrantsNothing() {
        val failures = ArrayList<CharSequence>()
        val billing = BillingManager(app, config, analytics, prefs)
        billing.listeners.add(object : PurchaseListener {
            override fun onPurchaseCompleted(purchase: Purchase) {}
            override fun onPurchaseFailed(message: CharSequence) { failures.add(message) }
        })
        idle()
        prefs.setBuyer(false)
        val hints = prefs.hints
        // Waits for the first product list and takes the hints_50 pack. first throws if the list
        // lacks it.
        val pack = billing.observeProducts().blockingFirst().first { it.productId == "hints_50" }
        assertTrue(billing.launchPurchaseFlow(pack, activity))
        idle()
        // The launch itself succeeds, but the flow ends cancelled and is reported once through
        // onPurchaseFailed.
        assertEquals(listOf<CharSequence>("USER_CANCELED"), failures)

        // A completed hints_50 purchase whose signature is not valid. After the refresh, the hint
        // count must be unchanged and the player still not a buyer.
        BillingClient.addPurchaseForTest(Purchase("""{"productId":"hints_50","purchaseToken":"t1","purchaseState":0}""", "c2lnbmF0dXJl"))
        billing.refreshBilling()
        idle()
        assertEquals(hints, prefs.hints)
        assertFalse(prefs.isBuyer)
    }

    @Test
    fun aLevelScoreSavedToTheCloudMergesBackWithTheLocalResults() {
        val db = AppModule(app).provideCrossDatabase()
        val games = PlayGamesManager(app, GamePreferences(app), db, prefs, PromoPrefs(app))
        games.signInSilently(activity, false)
        idle()
        // Level 1 of the normal category, which the database later finds as normal_1.
        val level = Level.buildLevel(LevelData().apply { file = "1"; name = "Nível 1" }, "normal")
        prefs.addSolvedCount(1)
        games.submitLevelScore(level, 640)
        idle()

        var done = 0
        // Only onUpdated and onWriteDone add to done. A final 2 means the upload wrote and the
        // later open updated the local results.
        val callback = object : PlayGamesManager.SnapshotCallback {
            override fun onUpdated() { done++ }
            override fun onEmpty() {}
            override fun onSaveFailed() {}
            override fun onOpenFailed() {}
            override fun onWriteDone() { done++ }
        }
        games.uploadLevels(callback)
        idle()
        // Local solved results are wiped, then an easy_1 score of 100 is kept only locally. The
        // open must bring normal_1 back from the cloud and keep easy_1.
        db.clearAllSolved()
        db.saveScore("easy_1", 100, 0, 30)
        games.openSnapshot(callback)
        idle()
        assertEquals(2, done)
        // 640 comes from the cloud copy and 100 from the local row, so the merge keeps both.
        assertEquals(640, db.getLevelInfo("normal_1").realScore)
        assertEquals(100, db.getLevelInfo("easy_1").realScore)
    }
}
