/*
 * Shows the level list of one category, chosen by the "type" extra, and registers with adHelper
 * and gameHelper for the screen's lifetime. onCreate looks the category up in LevelCatalog, colors
 * the toolbar, header and, on some versions, the status bar from it, and hands it to the
 * SelectLevelFragment. Ad rewards arrive in onReward, which passes them to an open reward chest
 * dialog or adds hints directly. On a first launch onStart shows the tutorial; otherwise it polls
 * until the hint counter exists and then refreshes the UI.
 */
package com.belmelor.android.crossword.main

import app.crossword.ui.GameActivity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.fragments.SelectLevelFragment
import databinding.CategoryListBinding
import app.crossword.reward.RewardChestDialog
import dialogs.RewardChestHost
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import timber.log.Timber
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.LevelCatalog
import app.crossword.PlayGamesManager
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.TimeUnit

open class CategoryListActivity : GameActivity(),
    RewardChestHost, MobileAdsManager.RewardListener, PlayGamesManager.PlayerListener {

    companion object {
        fun newIntent(context: Context, type: String): Intent {
            return Intent(context, CategoryListActivity::class.java)
                .putExtra("type", type)
        }
    }

    private lateinit var binding: CategoryListBinding

    lateinit var adHelper: MobileAdsManager

    private lateinit var fragment: SelectLevelFragment

    private lateinit var vTutorial: View

    /**
     * Non-null while the chest dialog is shown; it decides where onReward sends a reward, is found
     * again by tag after recreation and is cleared in onChestDismissed.
     */
    private var rewardDialog: RewardChestDialog? = null

    private lateinit var categoryId: String

    private var firstTime = false

    /**
     * Starts as an empty disposable so onStop can dispose it even on the first-launch path, which
     * never subscribes.
     */
    private var hintCounterWait: Disposable = Disposables.empty()


    /**
     * The listener is added before the ad is shown so onReward gets the result; it is removed in
     * onChestDismissed or onDestroy.
     */
    override fun showDoubleRewardAd(reward: Int) {
        adHelper.addListener(this)
        adHelper.setForcedRewardCount(reward)
        adHelper.showRewarded(this)
        analyticsWrapper.logRewardedAdRequest(reward)
    }

    override fun onAdDismissed() {

    }

    /**
     * With a dialog open the dialog records the doubled claim; otherwise the hints are added here
     * and a toast is shown.
     */
    override fun onReward(reward: Int) {
        if (rewardDialog != null) {
            rewardDialog!!.markDoubleClaimed(reward)
        } else {
            preferences.addHints(reward)
            App.showToast(this, getString(R.string.daily_reward_message))
        }
    }

    override fun onSignedOut() {

    }

    override fun checkDailyReward() {
        // retry shortly until the hint counter is shown
        if (hintCounter != null) {
            super.checkDailyReward()
        } else {
            // Each attempt posts the next one 300 ms later on the toolbar's queue until
            // hintCounter is non-null.
            binding.toolbar.postDelayed({ this@CategoryListActivity.checkDailyReward() }, 300)
        }
    }

    override fun showDailyRewardDialog(reward: Int) {
        Timber.d("showDailyRewardDialog")
        // Keeps a repeated daily-reward check from stacking a second dialog.
        if (rewardDialog == null) {
            rewardDialog = RewardChestDialog.newInstance(reward)
            rewardDialog!!.show(supportFragmentManager, "rewardDialog")
        }
    }

    override fun onChestDismissed() {
        rewardDialog = null
        adHelper.removeListener(this)
    }

    override fun onPlayerChanged(name: String) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        gameHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView

        super.onCreate(savedInstanceState)

        binding = CategoryListBinding.inflate(layoutInflater)

        setContentView(binding.root)

        (applicationContext as App).appComponent.injectCategoryListActivity(this)

        categoryId = intent.getStringExtra("type") ?: ""
        // A missing or empty category closes the screen before any view setup.
        if (categoryId.isEmpty()) {
            finish()
            return
        }

        fragment =
            supportFragmentManager.findFragmentById(R.id.level_fragment) as SelectLevelFragment

        if (savedInstanceState != null) {
            firstTime = savedInstanceState.getBoolean("isFirstTime")
            rewardDialog =
                supportFragmentManager.findFragmentByTag("rewardDialog") as RewardChestDialog?
        } else {
            firstTime = preferences.isFirstLaunch
        }

        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // themeMode 1 darkens the category color first; header and status bar get a further
        // darkening of the toolbar color.
        val headerColor = LevelCatalog.getCategoryColor(categoryId)
        val bgColor = if (themeMode == 1) {
            ActivityUtils.darkenColor(headerColor, 0.7f)
        } else {
            headerColor
        }
        binding.toolbar.setBackgroundColor(bgColor)

        binding.header.setBackgroundColor(ActivityUtils.darkenColor(bgColor, 0.7f))

        if (ActivityUtils.isLollipopOrHigher() && !ActivityUtils.isNewApi()) {

            val window = window
            if (window != null) {
                window.statusBarColor = ActivityUtils.darkenColor(bgColor, 0.7f)
            }
        }

        // The !! throws when categoryId names no catalog category.
        val category = LevelCatalog.findCategory(categoryId)!!
        fragment.setCategory(category)

        title = category.name

        adHelper.initialize(this)
        gameHelper.addListener(this)

        vTutorial = findViewById(R.id.tutorialView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.level_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        adHelper.removeListener(this)
        gameHelper.removeListener(this)
    }

    override fun onPause() {
        super.onPause()
        adHelper.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isFirstTime", firstTime)
    }

    override fun onStart() {
        super.onStart()
        // refreshUi runs only from the completion callback, and errors are ignored. The
        // subscription is disposed in onStop, so it never outlives the started state.
        if (!firstTime) {
            // Ticks every 500 ms for at most 15 ticks, so the wait ends after about 7.5 s even if
            // hintCounter never appears; takeWhile runs on the main thread, after observeOn, and
            // completes the stream once hintCounter is set.
            hintCounterWait = Observable.interval(500, TimeUnit.MILLISECONDS)
                .take(15)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { hintCounter == null }
                .subscribe(
                    { },
                    { },
                    { this.refreshUi() })
        } else {
            // Stored in seconds, rewritten on every start while firstTime holds.
            preferences.setFirstOpenTimeSec(System.currentTimeMillis() / 1000)
            updateTutorialVisibility()
        }
    }

    override fun onStop() {
        super.onStop()
        hintCounterWait.dispose()
    }

    /**
     * finish plus startActivity creates an instance without saved state, so firstTime is read from
     * preferences again and an open reward dialog is not found by tag; recreate() keeps the saved
     * Bundle.
     */
    override fun recreateActivity() {
        if (!ActivityUtils.isNewApi()) {
            finish()
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            recreate()
        }
    }

    private fun updateTutorialVisibility() {
        val showTutorial = remoteConfig.isTutorialEnabled()
        if (!showTutorial) {
            vTutorial.visibility = View.GONE
            return
        }

        if (preferences.isFirstLaunch && preferences.isFirstPlay) {
            val metrics =
                ActivityUtils.getDisplayMetrics(this)
            // Two thirds of the shorter screen side, e.g. 720 px on 1080 by 1920; only the width
            // is set.
            val tutorialSize = Math.min(metrics.widthPixels, metrics.heightPixels) * 2 / 3
            val params = vTutorial.layoutParams
            params.width = tutorialSize
            vTutorial.visibility = View.VISIBLE
            val text = vTutorial.findViewById<TextView>(R.id.msg)
            text.text = getString(R.string.tutorial_text_category, 3)
        } else {
            if (vTutorial.visibility == View.VISIBLE) {
                vTutorial.visibility = View.GONE
            }
        }
    }
}
