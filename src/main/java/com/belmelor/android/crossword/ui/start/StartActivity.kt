/*
 * Runs the start screen of a crossword game: a drawer and a row of tabs list level categories, and
 * picking either one shows that category in the level-selection fragment and saves the chosen
 * index. onCreate injects dependencies, restores flags and builds the views. onStart then either
 * starts a UI refresh timer and an in-app update check, or on a first launch records the open time
 * and shows a promo banner. refreshUi may show a toolbar tip or suggest the last unfinished level
 * in a bottom sheet. The flags alreadySeen, doubleReward and levelOpened, together with
 * rewardDialog, decide when that suggestion may appear, so reward and ad callbacks must keep them
 * in step.
 */
package com.belmelor.android.crossword.ui.start

import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.util.Pair
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.crossword.ui.GameActivity
import app.crossword.GamePreferences
import app.crossword.LevelCatalog
import app.crossword.LevelStorage
import app.crossword.PlayGamesManager
import app.crossword.Result
import app.crossword.reward.RewardChestDialog
import app.crossword.SchedulerTransformers
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.tour.TapTourGuide
import drawables.NewBadgeDrawable
import messages.PromoMessage
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.fragments.SelectLevelFragment
import com.belmelor.android.crossword.main.FeedbackActivity
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.store.StoreActivity
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.belmelor.android.crossword.generator.GeneratorActivity
import com.belmelor.android.crossword.wordle.WordleActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import dialogs.RewardChestHost
import dialogs.LevelInfoSheet
import logging.DebugLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import main.MenuCallback
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Start screen that is also the drawer's item listener, the host of the reward chest dialog, a
 * Play Games player listener and a rewarded-ad listener. It registers itself with gameHelper in
 * onCreate and with adHelper only while a double-reward ad is pending, and it removes itself from
 * both in onDestroy.
 */
class StartActivity : GameActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    RewardChestHost,
    PlayGamesManager.PlayerListener,
    MobileAdsManager.RewardListener {

    companion object {
        /**
         * Request code passed to startUpdateFlowForResult and matched in onActivityResult to find
         * out whether an update flow failed.
         */
        private const val IN_APP_UPDATE_REQUEST_CODE = 9999
        /**
         * Minimum number of days a newer version must have been available before the flexible
         * update is offered; for example, 12 days of staleness qualifies and 9 does not.
         */
        private const val MAX_STALENESS_DAYS = 10;
    }

    @Inject
    lateinit var adHelper : MobileAdsManager

    @Inject
    lateinit var db : CrossDatabase

    @Inject
    lateinit var gamePrefs : GamePreferences

    @Inject
    lateinit var menuHandler : MenuCallback


    /**
     * The view fields stay null until setupViews runs in onCreate, and many later calls use !! on
     * them, so they must not be used before onCreate.
     */
    private var drawerLayout : DrawerLayout? = null
    private var navigationView : NavigationView? = null
    private var promoBanner: View? = null
    private var tabLayout : TabLayout? = null
    /**
     * Loaded from preferences in onCreate so that markMenuOpened is written only on the first
     * drawer opening across launches.
     */
    private var drawerOpenedOnce = false
    private var newBadgeDrawable: NewBadgeDrawable? = null
    /**
     * Index into categories, tabs and category menu item ids alike, because populateCategories
     * builds all three in the same order.
     */
    private var selectedTabIndex = 0

    /**
     * Promo message dialog, kept so that onPause can dismiss it and avoid leaking the window.
     */
    private var dialog : AlertDialog? = null

    private var rewardDialog : RewardChestDialog? = null
    /**
     * Restored from the saved state on recreation, otherwise read from preferences; onStart uses
     * it to pick the first-launch path.
     */
    private var isFirstTime = false
    /**
     * When true, no level is suggested; set by onPause, by recreation, or by the launch intent
     * extra.
     */
    private var alreadySeen = false
    /**
     * True while a double-reward ad started by showDoubleRewardAd is pending; it blocks the level
     * suggestion when the chest closes, and onResume clears it.
     */
    private var doubleReward = false
    private var levelFragment : SelectLevelFragment? = null
    /**
     * Ads state as of the last onPrepareOptionsMenu; onResume compares it with the current state
     * to decide whether to rebuild the menu.
     */
    private var adsEnabledLastMenu = false
    /**
     * Set once a level info sheet has been added; subscribeLevelLoad returns early while it is
     * true.
     */
    private var levelOpened = false

    // Creates instance of the manager.
    private var appUpdateManager: AppUpdateManager? = null

    // Create a listener to track request state updates.
    private var installListener = InstallStateUpdatedListener { state -> onInstallStateChanged(state) }

    /**
     * Starts out empty and is never reassigned, so disposing it in onDestroy has no effect on any
     * work.
     */
    private val initDisposable: Disposable = Disposables.empty()
    /**
     * Holds the latest level-info load and is replaced on every subscribeLevelLoad call; only the
     * last one is disposed in onDestroy.
     */
    private var levelDisposable: Disposable = Disposables.empty()
    /**
     * Same order as the tabs; a tab's position is used directly as an index here.
     */
    private val categories = mutableListOf<DbCategory>()
    /**
     * Filled with one entry per category in populateCategories so that a tapped drawer item can be
     * mapped back to its category.
     */
    private val categoryByMenuItem = HashMap<MenuItem, DbCategory>()

    /**
     * Shows the remote promo message only when it parses and its id differs from the last one the
     * user confirmed, so each message id appears until its button is pressed.
     */
    private fun checkMessages() {
        val promoText = remoteConfig.promoMessage()
        DebugLog.debug("check messages %s", promoText)
        if (promoText != null) {
            val message = PromoMessage.parse(promoText)
            if (message != null) {
                if (message.id != preferences.getSeenMessageId()) {
                    showMessageDialog(message)
                }
            }
        }
    }

    /**
     * Asks Play for update information and, once it arrives, chooses between a flexible update
     * offer, resuming an immediate update, or showing the promo message instead.
     */
    private fun checkAppUpdate() {

        val listener: (AppUpdateInfo) -> Unit = { appUpdateInfo ->

                    val stalenessDays = appUpdateInfo.clientVersionStalenessDays()
                    DebugLog.debug("stalenessDays %s", stalenessDays)
                    val status = appUpdateInfo.updateAvailability()

                    try {
                        // The flexible offer needs every condition at once: an update is
                        // available, it is at least MAX_STALENESS_DAYS stale, this version code
                        // has not been offered before, and flexible updates are allowed. A null
                        // staleness never qualifies.
                        if (status == UpdateAvailability.UPDATE_AVAILABLE &&
                                stalenessDays != null &&
                                stalenessDays >= MAX_STALENESS_DAYS &&
                                preferences.getOfferedUpdateVersion() != appUpdateInfo.availableVersionCode() &&
                                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                            val options = AppUpdateOptions.newBuilder(
                                    AppUpdateType.FLEXIBLE).build()
                            // The offered version code is stored right after the flow starts, so
                            // the same version is not offered again unless onActivityResult resets
                            // it to 0 after a failure.
                            appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo,
                                    this@StartActivity,
                                    options,
                                    IN_APP_UPDATE_REQUEST_CODE)
                            preferences.setOfferedUpdateVersion(appUpdateInfo.availableVersionCode())

                        } else if (status == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            // An immediate update already in progress is resumed without any
                            // staleness or offered-version check.
                            val options = AppUpdateOptions.newBuilder(
                                    AppUpdateType.IMMEDIATE).build()
                            appUpdateManager!!.startUpdateFlowForResult(appUpdateInfo,
                                    this@StartActivity,
                                    options,
                                    IN_APP_UPDATE_REQUEST_CODE)

                        } else {
                            // The promo message appears only when no update flow was started, so
                            // the user never gets both at once.
                            checkMessages()
                        }
                    } catch (e : IntentSender.SendIntentException) {
                        DebugLog.warning(e, "update")
                    }
                };
        // The listener runs only on success; if the query fails, neither an update nor the promo
        // message is shown.
        val appUpdateInfoTask = appUpdateManager!!.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener (listener)
    }

    /**
     * Builds the toolbar, drawer toggle, navigation view and tabs, then fills the categories. Tabs
     * and drawer must exist before loadCategories, because populateCategories uses them with !!.
     */
    private fun setupViews() {

        val toolbar = findViewById<Toolbar>(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle(R.string.title_start);
        drawerLayout = findViewById(R.id.drawer_layout);
        val toggle: ActionBarDrawerToggle =
                object :
                        ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close) {

                    override fun onDrawerOpened(drawerView: View) {
                        super.onDrawerOpened(drawerView)
                        // The preference is written only once per device because drawerOpenedOnce
                        // stays true afterwards.
                        if (!drawerOpenedOnce) {
                            preferences.markMenuOpened()
                            drawerOpenedOnce = true
                        }
                    }
                }

        // The toggle's arrow is replaced with a badge drawable, whose dot populateCategories shows
        // when any category is new.
        supportActionBar?.let {
            val context: Context = it.themedContext
            newBadgeDrawable = NewBadgeDrawable(context)
            toggle.setDrawerArrowDrawable(newBadgeDrawable!!)
        }

        drawerLayout?.addDrawerListener(toggle)
        toggle.syncState()

        promoBanner = findViewById(R.id.governmentPromo);

        navigationView = findViewById(R.id.navigation_view);
        navigationView?.setNavigationItemSelectedListener(this)
        // A null tint list keeps the menu icons' own colours.
        navigationView?.setItemIconTintList(null)

        tabLayout = findViewById(R.id.tab_layout);

        tabLayout?.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            // Selecting a tab checks the drawer item with the same id (item ids equal positions),
            // saves the index and shows the category.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                selectedTabIndex = position;
                navigationView?.setCheckedItem(position)

                preferences.setCategoryIndex(selectedTabIndex)
                showCategory(categories[position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        loadCategories()
    }

    /**
     * Shown once the flexible update has downloaded; it stays until the user taps install, which
     * calls completeUpdate to apply the update.
     */
    private fun showUpdateSnackbar() {
        Snackbar.make(findViewById<View>(R.id.drawerLayout), R.string.update_ready, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.install) { view ->
                    appUpdateManager!!.completeUpdate()
                }
                .show();
    }

    override fun onNavigationItemSelected(item : MenuItem): Boolean {

        val id = item.itemId;

        // Fixed screens are handled first; any other id goes to menuHandler, and only if that
        // returns false is it treated as a category item.
        when (id) {

            R.id.share -> ActivityUtils.share(this);
            R.id.google_games -> {
                startActivity(Intent(this, GoogleGamesAccountActivity::class.java))
            }
            R.id.settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
            R.id.feedback -> {
                startActivity(Intent(this, FeedbackActivity::class.java))
            }
            R.id.store -> {
                startActivity(Intent(this, StoreActivity::class.java))
            }
            R.id.wordle -> startActivity(Intent(this, WordleActivity::class.java))
            R.id.generator -> startActivity(Intent(this, GeneratorActivity::class.java))
            R.id.rate -> {
                ActivityUtils.rateApp(this, preferences,
                        remoteConfig.rateHints() * 5)
                analyticsWrapper.logRate()
            }
            else -> {
                // Only items in categories_group that are found in categoryByMenuItem move the
                // view. The matching tab is found by comparing names, and a name that is not found
                // leaves index -1.
                if (!menuHandler.onMenuItemSelected(this, id)) {

                    if (item.groupId == R.id.categories_group) {

                        val category = categoryByMenuItem[item]

                        if (category != null) {

                            showCategory(category)
                            var index = -1;

                            for ((i, cat) in categories.withIndex()) {
                                if (cat.name == category.name) {
                                    index = i;
                                    break;
                                }
                            }

                            selectedTabIndex = index
                            val tab = tabLayout?.getTabAt(index)
                            // Selecting a tab that is not yet selected fires onTabSelected again,
                            // which also stores the index in preferences.
                            tab?.select()
                        }
                    }
                }
            }
        }

        // The drawer is closed and true returned for every item, including ids that nothing
        // handled.
        drawerLayout!!.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the category list and hands it to populateCategories; the result fills both the tabs
     * and the drawer.
     */
    private fun loadCategories() {

        if ("br".equals("rus", ignoreCase = true)) {
            populateCategories(LevelCatalog.getDefaultCategories())
        } else {
            populateCategories(LevelCatalog.buildCategories(gamePrefs))
        }
    }

    /**
     * The dialog appears only when the session count is at least minSessions and the solved count
     * is at most maxSolved. It cannot be cancelled, so the positive button is the only way to mark
     * the message as seen.
     */
    private fun showMessageDialog(message: PromoMessage) {

        if (preferences.sessionCount() >= message.minSessions
                && preferences.solvedCount <= message.maxSolved) {
            dialog = AlertDialog.Builder(this)
                    .setTitle(message.title)
                    .setMessage(message.text)
                    .setCancelable(false)
                    .setPositiveButton(message.buttonText, { dialog, which ->
                        preferences.setSeenMessageId(message.id)

                        dialog.dismiss()
                        val hints = message.hints
                        // Hints are added only for a positive amount; a message with 0 hints just
                        // records its id.
                        if (hints > 0) {

                            preferences.addHints(hints)
                            soundPlayer.playFeedback(4)
                            analyticsWrapper.logEvent("free_hints_dialog", hints.toString())
                        }
                    })
                    .show()

        } else {
            DebugLog.debug("fmessage do not meet set conditions")
        }
    }

    /**
     * Injection must come before adHelper.initialize and setupViews, since both use injected
     * fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        window.decorView
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_start)

        levelFragment = supportFragmentManager.findFragmentById(R.id.fragment_parent)
                as SelectLevelFragment?

        val crosswordApp = applicationContext as App
        crosswordApp.appComponent.injectStartActivity(this)

        adHelper.initialize(this)
        drawerOpenedOnce = preferences.isMenuOpened()
        selectedTabIndex = preferences.getCategoryIndex(0)

        if (savedInstanceState != null) {
            isFirstTime = savedInstanceState.getBoolean("isFirstTime")
            doubleReward = savedInstanceState.getBoolean("doubleReward")
            // The tag matches the one used when the chest dialog is shown, so a chest restored
            // after rotation is found again and onReward can reach it.
            rewardDialog = supportFragmentManager.findFragmentByTag("rewardDialog") as RewardChestDialog?

        } else {
            isFirstTime = preferences.isFirstLaunch()
        }

        setupViews()

        gameHelper.addListener(this)

        // A fresh start takes the flag from the launch intent; a recreated activity counts as
        // already seen so that the level suggestion does not appear again.
        alreadySeen = if (savedInstanceState == null) {
            intent.getBooleanExtra("alreadySeen", false)
        } else {
            true
        }

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // The install listener is registered for the life of the activity and unregistered in
        // onDestroy; it triggers the snackbar when a download finishes.
        appUpdateManager!!.registerListener(installListener)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_start, menu);
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops ad, Play Games and update callbacks, ends the pending Rx work and releases the sound
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops ad, Play Games and update callbacks to this instance.
        adHelper.removeListener(this)
        gameHelper.removeListener(this)
        appUpdateManager?.unregisterListener(installListener)
        initDisposable.dispose()
        levelDisposable.dispose()
        soundPlayer.release()
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        val id = item.itemId
        if (id == R.id.menu_suggest) {
            // Asked for, the suggestion shows again once the last one is closed.
            levelOpened = supportFragmentManager.fragments.any { it is LevelInfoSheet }
            subscribeLevelLoad()
        }
        // Every options item, including menu_suggest, is also passed to menuHandler.
        menuHandler.onMenuItemSelected(this, id)
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        dialog?.let {
            it.dismiss()
            dialog = null
        }

        // Leaving the screen marks it as seen, so returning to it does not suggest a level again
        // through refreshUi or the chest closing.
        alreadySeen = true
    }

    /**
     * Connects the custom reward action view to the chest dialog and records whether ads are
     * enabled, which onResume checks.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.get_reward)
        val view = item.actionView
        if (view != null) {
            view.setOnClickListener { v -> onRewardClick(v) }
        }

        menuHandler.onPrepareMenu(this, menu, remoteConfig)

        DebugLog.debug("onPrepareOptionsMenu")

        adsEnabledLastMenu = gamePrefs.isAdsEnabled()

        return super.onPrepareOptionsMenu(menu)
    }

    private fun onRewardClick(view: View) {
        // The chest receives the daily counter capped at 6; for example, a counter of 9 opens the
        // chest with 6.
        rewardDialog = RewardChestDialog.newInstance(Math.min(6, preferences.getDailyRewardCounter()))
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Play Games results go to gameHelper first; the update result check below is separate
        // from it.
        gameHelper.onActivityResult(this, requestCode, resultCode, data)

        if (requestCode == IN_APP_UPDATE_REQUEST_CODE
                && resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
            // allow this update to be offered again
            preferences.setOfferedUpdateVersion(0)
        }
    }

    override fun onResume() {
        super.onResume()
        adHelper.onResume(this)
        gameHelper.signInSilently(this, alreadySeen)

        // A pending double reward is cleared on return to the screen, so a later chest dismissal
        // may suggest a level again.
        if (doubleReward) {
            doubleReward = false
        }

        // The menu is rebuilt only when ads became enabled after the last preparation, for example
        // after a purchase changed the setting while the screen was in the background.
        if (!adsEnabledLastMenu && gamePrefs.isAdsEnabled()) {
            invalidateOptionsMenu()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Only these two flags are saved; alreadySeen is forced to true on restore instead.
        outState.putBoolean("isFirstTime", isFirstTime)
        outState.putBoolean("doubleReward", doubleReward)
    }

    /**
     * When the drawer is open, back closes it instead of leaving the screen.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()

        // For a returning user, the 500 ms poll stops when counterView appears or after 15 ticks
        // (about 7.5 seconds); either way onTimerComplete refreshes the UI and arms the midnight
        // timer.
        if (!isFirstTime) {
            // wait up to 15 ticks for the counter view to appear, then refresh
            timerDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                    .take(15L).observeOn(AndroidSchedulers.mainThread())
                    .takeWhile { counterView == null }
                    .subscribe({ aLong -> TimerTickIgnorer.accept(aLong) },
                            { obj -> StartErrorIgnorer.ignoreError(obj) },
                            { onTimerComplete() })

            // The update check runs only on non-first launches; on a first launch the promo banner
            // is handled instead.
            checkAppUpdate();

        } else {
            // Stored in whole seconds, for example 1700000000123 ms becomes 1700000000.
            preferences.setFirstOpenTimeSec(System.currentTimeMillis() / 1000)
            updateBannerVisibility()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops both the startup poll and the midnight timer, whichever is currently held.
        timerDisposable.dispose()
        analyticsWrapper.flush()
    }

    /**
     * Passes the category to the level fragment when one is attached.
     */
    private fun showCategory(category: DbCategory) {

        if (levelFragment != null) {
            levelFragment?.setCategory(category)
        } else {
            categories.indexOf(category)
        }
    }

    /**
     * Rebuilds the tabs, drawer items and lookup map from the list. Category i becomes tab i and
     * menu item id i with order i + 10, which keeps the three in line.
     */
    private fun populateCategories(categories: List<DbCategory>) {
        var lastSelectedCategoryShown = false
        var hasNew = false

        categoryByMenuItem.clear()
        this.categories.clear()
        this.categories.addAll(categories)

        val navigationView = this.navigationView!!
        val menu = navigationView.menu

        tabLayout!!.removeAllTabs()

        val count = this.categories.size
        for (i in 0..count - 1) {
            val category = this.categories[i]
            val tabs = this.tabLayout!!
            // Tabs are added unselected so that building them does not fire onTabSelected; a
            // single selection is made at the end.
            tabs.addTab(tabs.newTab().setText(category.name), false)

            var name: CharSequence = category.name

            if (category.isNew) {
                hasNew = true
                // New categories get a green bullet drawn at twice the size; the spans cover only
                // the " •" suffix, starting at the original name length.
                val coloredText = SpannableString("${name} \u2022")
                coloredText.setSpan(ForegroundColorSpan(Color.GREEN), name.length,
                        coloredText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                coloredText.setSpan(RelativeSizeSpan(2f), name.length, coloredText.length,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                name = coloredText
            }
            val menuItem = menu.add(R.id.categories_group, i, i + 10, name)
            menuItem.setCheckable(true)
            // When the saved index is out of range, no drawer item is checked and no tab is
            // selected, and only an info line is logged.
            if (i == selectedTabIndex) {
                menuItem.isChecked = true
                lastSelectedCategoryShown = true
            }
            this.categoryByMenuItem.put(menuItem, category)
        }

        if (hasNew) {
            this.newBadgeDrawable?.setBadgeVisible(true)
        } else {
            this.newBadgeDrawable?.setBadgeVisible(false)
        }
        if (!lastSelectedCategoryShown) {
            DebugLog.info("nothing was shown on start!")
        }
        if (lastSelectedCategoryShown) {
            val tab = this.tabLayout!!.getTabAt(selectedTabIndex)
            tab?.select()
        }
    }

    /**
     * Called when the rewarded ad pays out. If a chest is open it records the double claim;
     * otherwise the hints are added directly with a sound whose index is hints - 1 (3 hints plays
     * index 2). The ad listener is removed in both cases.
     */
    override fun onReward(hints: Int) {
        val currentDialog = rewardDialog
        if (currentDialog != null) {
            currentDialog.markDoubleClaimed(hints)
        } else {
            if (hints > 0) {
                soundPlayer.playFeedback(hints - 1)
            }
            preferences.addHints(hints)
            App.showToast(this, getString(R.string.hints_received))
        }
        adHelper.removeListener(this)
    }

    /**
     * The chest closing may trigger the level suggestion, but only if the screen was not seen
     * before and no double-reward ad is pending.
     */
    override fun onChestDismissed() {
        if (!alreadySeen && !doubleReward) {
            subscribeLevelLoad()
        }

        rewardDialog = null
        adHelper.removeListener(this)
    }

    override fun onAdDismissed() {
    }

    /**
     * Registers for the ad callback before showing the ad and forces the reward count to the
     * chest's amount, so onReward receives the same number of hints.
     */
    override fun showDoubleRewardAd(hints: Int) {
        adHelper.addListener(this);
        adHelper.setForcedRewardCount(hints)
        adHelper.showRewarded(this)

        doubleReward = true;

        analyticsWrapper.logReward(hints)
    }

    /**
     * Retries every 300 ms on the drawer's message queue until all sounds are loaded, then plays
     * the button sound once.
     */
    fun updateLayouts() {
        if (soundPlayer.allSoundsLoaded()) {
            soundPlayer.playButton()
        } else {
            drawerLayout!!.postDelayed({ updateLayouts() }, 300L)
        }
    }

    /**
     * Any chest that is already open is dismissed first, so only one dialog with the
     * "rewardDialog" tag exists at a time.
     */
    override fun showDailyRewardDialog(bonus: Int) {
        DebugLog.debug("showDailyRewardDialog")
        if (rewardDialog != null) {
            rewardDialog!!.dismiss()
        }

        rewardDialog = RewardChestDialog.newInstance(bonus)
        rewardDialog?.show(supportFragmentManager, "rewardDialog")
    }

    override fun onSignedOut() {
    }

    override fun onPlayerChanged(name: String) {
    }

    /**
     * Loads the last played level off the calling path and, if it is unfinished, adds it as a
     * LevelInfoSheet. levelOpened stops repeats until onOptionsItemSelected recomputes it.
     */
    private fun subscribeLevelLoad() {
        if (levelOpened) {
            return;
        }

        val categoryLevel = preferences.getLastLevel()

        if (categoryLevel != null) {

            // Wrapped in Result because an RxJava Single cannot emit null.
            levelDisposable = Single.fromCallable {
                Result(loadLevelInfo(categoryLevel))
            }
                    .compose(SchedulerTransformers.getSingleSchedulers())
                    .subscribe({ t ->

                        val levelInfo = t.value as LevelInfo?;

                        if (levelInfo != null) {

                            // The sheet is not added while the activity is finishing, since the
                            // load completes asynchronously and may arrive after the screen has
                            // closed.
                            if (!isFinishing) {
                                val infoSheet = LevelInfoSheet.newInstance(levelInfo)

                                supportFragmentManager
                                        .beginTransaction()
                                        .add(infoSheet, infoSheet.tag)
                                        .commit();

                                levelOpened = true
                            }
                        }

                    }, { obj -> LogErrorConsumer.accept(obj) })
        }

    }

    /**
     * Returns the stored level info only while the level is unfinished: when there is no database
     * record, the record has no realScore, or the percentage is below 100. A completed level
     * returns null and no suggestion appears.
     */
    private fun loadLevelInfo(categoryLevel: Pair<String, String>): LevelInfo? {

        val levelInfo = LevelStorage.loadLevelInfo(categoryLevel.first, categoryLevel.second)

        if (levelInfo != null) {
            val dbLevelInfo = db.getLevelInfo(Level.getFullName(levelInfo.category, levelInfo.file))

            if (dbLevelInfo == null || dbLevelInfo.realScore == null || levelInfo.percentage < 100) {
                return levelInfo
            }
        }

        return null
    }

    /**
     * Hides the banner whenever promo is disabled remotely. On a first launch with promo not
     * hidden, it shows the banner at two thirds of the shorter screen side, for example 720 px on
     * a 1080 x 1920 screen.
     */
    private fun updateBannerVisibility() {
        if (!remoteConfig.isPromoEnabled()) {
            promoBanner?.visibility = View.GONE
            return
        }

        if (preferences.isFirstLaunch() && !remoteConfig.isPromoHidden()) {

            val metrics = ActivityUtils.getDisplayMetrics(this)
            val min = Math.min(metrics.widthPixels, metrics.heightPixels)
            val width = min * 2 / 3

            promoBanner!!.layoutParams.width = width
            promoBanner!!.visibility = View.VISIBLE
            val descriptionText = promoBanner!!.findViewById<TextView>(R.id.text_description)
            descriptionText.text = getString(R.string.promo_offer_title, 3)

        } else if (promoBanner!!.visibility == View.VISIBLE) {
            promoBanner!!.visibility = View.GONE
        }
    }

    /**
     * Shows the menu tip only when ads are enabled, the tip has not been shown yet and the reward
     * icon is already in the toolbar. A true result tells refreshUi to skip the level suggestion.
     */
    private fun checkToolbarTutorial() : Boolean {

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null && gamePrefs.isAdsEnabled() && !preferences.isPromptHintShown()) {
            if (toolbar.findViewById<View>(R.id.reward_icon) != null) {

                TapTourGuide(this, this.preferences,
                        analyticsWrapper).showMenuTip(toolbar)
                return true
            }
        }
        return false
    }

    private fun startTimerSubscription() {

        val calendar = Calendar.getInstance()
        // seconds left until midnight
        val secondsToMidnight = (23 - calendar.get(Calendar.HOUR_OF_DAY)) * 3600 +
                (60 - calendar.get(Calendar.MINUTE)) * 60 -
                calendar.get(Calendar.SECOND);

        // Waits at least 3 seconds; the refresh is skipped if the counter view is still missing
        // when the timer fires.
        timerDisposable = Observable.timer(Math.max(secondsToMidnight, 3).toLong(),
                TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter { aLong -> counterView != null }
                .subscribe({ refreshUi() },
                        { t : Throwable -> TimerErrorIgnorer.ignoreError(t) });
    }

    /**
     * Runs when the startup poll ends and refreshes at once, then schedules the next refresh at
     * midnight.
     */
    private fun onTimerComplete() {
        refreshUi()
        startTimerSubscription()
    }

    /**
     * Shared by the startup poll and the midnight timer; each assignment replaces the previous
     * handle, and onStop disposes the one currently held.
     */
    private var timerDisposable: Disposable = Disposables.empty()

    private fun onInstallStateChanged(state : InstallState) {
        val status = state.installStatus()
        DebugLog.debug("update status = %s", status)

        // Only the DOWNLOADED status is acted on; the other install states are just logged.
        if (status == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    fun onSignedIn() {
    }

    fun getTitleView() : TextView {
        // Throws if counterView has not been created yet.
        return counterView!!
    }

    /**
     * After the base refresh, a level is suggested only when suggestions are enabled, no toolbar
     * tip was just shown, the screen was not seen, and no chest dialog is currently added.
     */
    override fun refreshUi() {
        super.refreshUi()

        if (preferences.isLevelSuggestionEnabled()) {

            if (!checkToolbarTutorial()) {

                // Suggested only if the screen was not seen and there is no reward dialog or it is
                // not added.
                if (!alreadySeen && (rewardDialog == null || !rewardDialog!!.isAdded)) {
                    subscribeLevelLoad();
                }
            }
        }
    }

    /**
     * Error handler for the startup poll; errors from it are dropped.
     */
    private object StartErrorIgnorer {
        fun ignoreError(t: Throwable?) {}
    }

    /**
     * Error handler for the level-info load; the throwable is logged and no sheet is shown.
     */
    private object LogErrorConsumer {

        fun accept(t: Throwable) {
            DebugLog.error(t);
        }
    }

    /**
     * Tick handler for the startup poll; the ticks carry no work, because the refresh happens on
     * completion.
     */
    private object TimerTickIgnorer {

        fun accept(aLong: Long?) {
            /* nothing */
        }
    }

    /**
     * Error handler for the midnight timer; errors are dropped without a refresh.
     */
    private object TimerErrorIgnorer {

        fun ignoreError(t: Throwable) {
            /* nothing */
        }
    }
}
