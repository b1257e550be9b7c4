/*
 * Runs the play screen for one crossword level. The level file and type come from the launch
 * intent, and the level loads on a background thread. Saved user clues, cloud-solved state and old
 * scores are merged into it before the result goes to a PlayPresenter that drives the grid view.
 * The activity wires the toolbar action views, the clue list, the side lists and the tools drawer,
 * and passes grid events from the presenter on to the clue list. Hint, settings, offer, reward and
 * ad callbacks come back through listener interfaces, and many of them end in runPendingCommand.
 * That method acts on pendingCommand and nextToOpen, which onSaveInstanceState keeps across
 * recreation. Rx subscriptions are made in onCreate and onStart and disposed in onStop and
 * onDestroy.
 */
package com.belmelor.android.crossword.play

import analytics.AnalyticsWrapper
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import app.crossword.ui.BaseActivity
import billing.BillingManager
import billing.RemoteConfig
import clues.CluesAdapter
import com.android.billingclient.api.Purchase
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.db.DbGenClue
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.db.DbWord
import com.belmelor.android.crossword.settings.SettingsActivity
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import app.ui.layout.MainScreenBinding
import dialogs.HintDialogFragment
import dialogs.OfferDialog
import dialogs.SettingsDialog
import dialogs.WordEntryDialog
import game.LevelProvider
import com.belmelor.android.crossword.theme.SelectColorsActivity
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import com.tooltip.Tooltip
import timber.log.Timber
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import purchases.PurchaseListener
import app.ui.progress.CrossDrawer
import app.tour.GuideTour
import app.tour.TapTourGuide
import app.tour.SpotlightTour
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.BitmapUtils
import app.crossword.GamePreferences
import app.crossword.GridTheme
import app.crossword.KeyboardPaddingHelper
import app.crossword.LevelCatalog
import app.crossword.LevelLoader
import app.crossword.LevelStorage
import app.crossword.LoadLevelResult
import app.crossword.Result
import app.crossword.SchedulerTransformers
import app.crossword.SharedPrefsSettings
import app.crossword.fadeIn
import app.crossword.fadeOut
import app.crossword.setVisible
import java.io.IOException
import java.util.Collections
import javax.inject.Inject

/**
 * Implements the listener interfaces of the dialogs, the ads manager and the color picker, so
 * those components call back into this activity directly.
 */
class PlayActivity : BaseActivity(), HintDialogFragment.HintDialogListener, MobileAdsManager.RewardListener, SettingsDialog.SettingsListener,
    LevelProvider, RewardDialogFragment.RewardDialogListener, OfferDialog.Listener, ColorPickerDialogListener {
    /**
     * Stays null until applyLevelData runs on the main thread, and exit sets it back to null.
     * onExitClicked, exit and saveProgress all check it before using it.
     */
    private var currentLevel: Level? = null
    /**
     * The level file read from the "extras_selected_level" extra. If it is null or empty, onCreate
     * finishes before any loading starts.
     */
    private var selectedLevel: String? = null
    private lateinit var presenter: PlayPresenter
    /**
     * The category read from the "extras_level_type" extra, or empty when the extra is missing.
     * getLevelTypeColor returns null for the empty value.
     */
    private var levelType: String = ""

    // 123: open nextToOpen, 555: finish
    private var pendingCommand = 0
    /**
     * setNextLevel sets this together with pendingCommand 123. Both are written in
     * onSaveInstanceState and read back in onCreate, so a recreated activity can still open the
     * next level.
     */
    private var nextToOpen: String? = null

    /**
     * Preferred over menuActionView by getAnchorView and showTip when it exists in the inflated
     * layout.
     */
    private var anchorView: View? = null
    private var checkButton: ImageButton? = null
    private var hintCountView: TextView? = null
    private var menuActionView: View? = null
    private var checkItem: MenuItem? = null
    private var infoItem: MenuItem? = null
    private var toggleButton: ImageButton? = null
    private var clueFavoriteItem: MenuItem? = null
    private lateinit var adapter: CluesAdapter
    /**
     * Holds one AlertDialog at a time. Each new dialog first dismisses the previous one, and
     * onStop dismisses it and clears the reference.
     */
    private var currentDialog: AlertDialog? = null

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject
    lateinit var prefs: SharedPrefsSettings
    @Inject
    lateinit var gamePreferences: GamePreferences
    @Inject
    lateinit var adHelper: MobileAdsManager
    @Inject
    lateinit var colorOptions: GridTheme
    @Inject
    lateinit var db: CrossDatabase
    @Inject
    lateinit var remoteConfig: RemoteConfig
    @Inject
    lateinit var storeHelper: BillingManager

    /**
     * Holds the level load from onCreate. toggleClueFavorite reuses it and disposes it first,
     * which also cancels a load that is still running.
     */
    private var levelDisposable: Disposable = Disposables.empty()
    private var photoDisposable: Disposable = Disposables.empty()
    private var offerDialog: DialogFragment? = null
    /**
     * Fragment dialogs that onPause dismisses and then clears. Only the settings and word-entry
     * dialogs are added here.
     */
    private val openDialogs: MutableList<DialogFragment> = ArrayList()
    private var checkDialog: AlertDialog? = null
    /**
     * Non-null from showSolvedDialog until onDialogDismissed. While it is set, back presses are
     * ignored, onReward goes to the dialog, and further solved dialogs are not created.
     */
    private var solvedDialog: RewardDialogFragment? = null
    private var hintsDisposable: Disposable = Disposables.empty()
    private var checkStateDisposable: Disposable = Disposables.empty()
    /**
     * Read once in setupButtons. It decides whether toggleCluePanel shows the clue list beside the
     * grid or crossfades it with the grid.
     */
    private var landscape = false
    /**
     * This flag and fullscreen below hold the preference values from creation time. onResume
     * compares them with the current preferences and recreates the activity when either has
     * changed.
     */
    private var customKeyboard = false
    private var fullscreen = false
    private var keyboardHelper: KeyboardPaddingHelper? = null
    private var tutorialHelper: GuideTour? = null
    private var tipPopup: Tooltip? = null
    /**
     * Comes from the "tutor" extra and is cleared by finishTutorial. While it is set, the
     * settings, undo and redo controls, the tools drawer, the list toggle and the hint count are
     * hidden.
     */
    private var tutorialMode = false

    private lateinit var binding: MainScreenBinding

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts,
     * which the activity result API requires. When the picker is cancelled, uri is null and
     * nothing is imported.
     */
    private val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        Timber.d("Photo Picker URIs count %s", uri)
        if (uri != null) {
            importPhoto(uri)
        }
    }

    /**
     * Added to storeHelper.listeners when the offer dialog is shown or restored. It is removed in
     * onOfferDialogDismissed and onDestroy.
     */
    private val purchaseListener = object : PurchaseListener {
        override fun onPurchaseFailed(msg: CharSequence) {
            // A cancellation message is dropped; any other failure text is shown as a toast on the
            // UI thread.
            if (msg != "USER_CANCELED") {
                runOnUiThread { App.showToast(this@PlayActivity, msg) }
            }
        }

        // The toast and the hint count refresh run on the UI thread; the offer dialog is then
        // dismissed and its reference cleared.
        override fun onPurchaseCompleted(purchase: Purchase) {
            Timber.d("PlayActivity purchaseConsumed")
            runOnUiThread {
                App.showToast(this@PlayActivity, getString(R.string.thanks_purchase))
                setHintCount(prefs.hints)
            }
            offerDialog?.dismiss()
            offerDialog = null
        }
    }

    /**
     * Back is ignored entirely during the tutorial or while a solved dialog is pending. Otherwise
     * the presenter gets the first chance to handle it, then the tour, and only then the default
     * behaviour.
     */
    override fun onBackPressed() {
        Timber.d("onBackPressed")
        if (!tutorialMode && solvedDialog == null) {
            if (!presenter.handleBackPressed()) {
                val helper = tutorialHelper
                if (helper == null || !helper.dismiss()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun openNextLevel(file: String) {
        setNextLevel(file)
    }

    /**
     * Asks the player to confirm a restart. On OK it dismisses the calling dialog when one is
     * passed, then the alert itself, and then calls exit. Nothing happens while finishing or
     * before a level has loaded.
     */
    fun onExitClicked(dialog: DialogFragment?) {
        if (isFinishing || currentLevel == null) {
            return
        }
        val builder = AlertDialog.Builder(this)
        currentDialog?.dismiss()
        val alertDialog = builder.setMessage(R.string.restart_level_message)
            .setTitle(R.string.restart_level_title)
            .setPositiveButton(
                android.R.string.ok
            ) { d, _ ->
                dialog?.dismiss()
                d.dismiss()
                exit()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        // Showing can throw once the window is no longer usable. Such a failure is only logged,
        // and currentDialog then still refers to the previous dialog, which was already dismissed.
        try {
            alertDialog.show()
            currentDialog = alertDialog
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Called by the reward dialog when the player moves on. It performs whatever finish or
     * next-level command is pending.
     */
    override fun onContinue() {
        runPendingCommand()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView

        (applicationContext as App).getAppComponent().injectPlayActivity(this)

        // The injection above runs first, so prefs, remoteConfig and the other injected fields are
        // ready for the setup that follows this call.
        super.onCreate(savedInstanceState)

        // Recorded here so that onResume can notice a change made elsewhere and recreate the
        // activity.
        fullscreen = prefs.isFullscreen()
        ActivityUtils.applyFullscreen(fullscreen, window)

        binding = MainScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.settingsIcon.setOnClickListener { showSettingsDialog() }
        binding.closeIcon.setOnClickListener { onCloseClicked() }

        adHelper.initialize(this)

        // These extras use the keys that newIntent writes. isSolvedInCloud controls whether
        // loadLevelData marks the level solved.
        selectedLevel = intent.getStringExtra("extras_selected_level")
        levelType = intent.getStringExtra("extras_level_type").orEmpty()
        val isSolvedInCloud = intent.getBooleanExtra("isSolvedInCloud", false)

        // Clears the stored last level every time this screen is created.
        prefs.setLastLevel(null, null)

        tutorialMode = intent.getBooleanExtra("tutor", false)

        setupToolbar()
        setupButtons()

        // With the custom keyboard, the navigation bar takes the themed color so that it matches
        // the on-screen keyboard.
        if (ActivityUtils.isLollipopOrHigher() && prefs.isCustomKeyboard) {
            val navigationBarColor = ActivityUtils.getThemeColor(this, R.attr.navBarColor)
            window.navigationBarColor = navigationBarColor
        }

        val keyboardView = findViewById<View>(R.id.keyboard_view)
        // KeyboardPaddingHelper is only attached in onStart, when the system keyboard is used in
        // fullscreen mode.
        keyboardHelper = KeyboardPaddingHelper(this, keyboardView)

        // Returning here skips the load and the presenter creation, so presenter stays
        // uninitialized. onDestroy checks for that case.
        if (selectedLevel.isNullOrEmpty()) {
            finish()
            return
        }

        // The remote suffix is passed as dayPrefix through loadLevelData into
        // LevelStorage.loadLevel.
        val suffix = remoteConfig.levelSuffix()
        // The level loads on the io scheduler and its result is delivered through the main thread.
        // onSuccess therefore cannot run before this onCreate returns, so presenter,
        // assigned further down, is already set when applyLevelData uses it. A null result or any
        // error finishes the activity.
        levelDisposable = Single.fromCallable { loadLevelData(suffix, isSolvedInCloud) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Result>() {
                override fun onSuccess(result: Result) {
                    if (isFinishing) return
                    // Result carries an untyped value, and a failed load produces Result(null),
                    // which leads to finish below.
                    val data = result.value as LoadLevelResult?
                    if (data != null)
                        applyLevelData(data)
                    else
                        finish()
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    finish()
                }
            })

        // The presenter is created after the load has been subscribed. This is valid because the
        // success callback is posted to the main thread and only runs after onCreate returns.
        presenter = PlayPresenter.createPresenter(this, binding.gridView, levelType)
        // Analytics for the level start and for an uncollected reward are logged only on a fresh
        // start, not when the activity is recreated.
        if (savedInstanceState == null) {
            Timber.i("$levelType : $selectedLevel")
            analyticsWrapper.levelStarted(applicationContext, levelType, selectedLevel)
            val reward = prefs.lastForward
            if (reward != null) {
                analyticsWrapper.logEventWithValue("not_collected_reward", reward.first, reward.second.toString())
            }
        }
        adHelper.addListener(this)

        // Restores the pending command and any dialogs left open. Running the command at once
        // means a saved 123 opens the next level and a saved 555 finishes.
        if (savedInstanceState != null) {
            pendingCommand = savedInstanceState.getInt("command", 0)
            nextToOpen = savedInstanceState.getString("nextToOpen")
            val rewardDialog = supportFragmentManager.findFragmentByTag("solvedDialog")
            if (rewardDialog != null) {
                solvedDialog = rewardDialog as RewardDialogFragment
            }
            // The restored offer dialog reports purchases through this new activity's listener, so
            // that listener is registered again here.
            val offerDialog = supportFragmentManager.findFragmentByTag("OfferDialogTag")
            if (offerDialog != null) {
                this.offerDialog = offerDialog as OfferDialog
                storeHelper.listeners.add(purchaseListener)
            }
            runPendingCommand()
        }

        customKeyboard = prefs.isCustomKeyboard

        if (customKeyboard) {
            // With the custom keyboard, the system soft keyboard is kept hidden.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        // In tutorial mode a SpotlightTour is always used. Otherwise remote config decides whether
        // there is a tour at all and which kind it is.
        if (tutorialMode) {
            tutorialHelper = SpotlightTour(this, prefs, analyticsWrapper)
        } else {
            if (remoteConfig.isTutorialEnabled()) {
                tutorialHelper = if (remoteConfig.useNewTutorial()) {
                    SpotlightTour(this, prefs, analyticsWrapper)
                } else {
                    TapTourGuide(this, prefs, analyticsWrapper)
                }
            }
        }
        // The tutorial start is logged, together with the remote variant, only on the first play
        // of a tutorial session.
        if (prefs.isFirstPlay() && tutorialMode) {
            val variant = remoteConfig.tutorialVariant()
            analyticsWrapper.logEvent("tutor_start", variant)
        }
    }

    /**
     * Does nothing when the layout has no toolbar. The category color tints the toolbar, and a
     * darker shade of it goes to the root background or to the status bar.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // In tutorial mode the up button is hidden and disabled, so the player cannot leave
            // through the toolbar.
            if (tutorialMode) {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                supportActionBar?.setHomeButtonEnabled(false)
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
            }
            title = ""
            if (!resources.getBoolean(R.bool.biggerToolbar)) {
                val params = toolbar.layoutParams as LinearLayout.LayoutParams
                // On layouts without the bigger toolbar, the height is cut to 75%. For example, 56
                // px becomes 42 px after the Int truncation.
                params.height = (params.height * 0.75).toInt()
                toolbar.layoutParams = params
                toolbar.requestLayout()
            }
            val color = loadCategoryColor(levelType)
            toolbar.setBackgroundColor(color)
            // On newer APIs the darkened color fills the root, which fits system windows, so it
            // shows behind the status bar. Older APIs color the status bar directly.
            if (ActivityUtils.isNewApi()) {
                binding.root.setBackgroundColor(ActivityUtils.darkenColor(color, 0.7f))
                binding.root.fitsSystemWindows = true
            } else {
                window?.statusBarColor = ActivityUtils.darkenColor(color, 0.7f)
            }
        }
    }

    /**
     * Falls back to the hint action view when the layout has no anchor view. It can return null
     * before the menu has been prepared.
     */
    fun getAnchorView(): View? {
        return anchorView ?: menuActionView
    }

    // The tour's region step points where showTip's tip does.
    fun getRegionView(): View? = getAnchorView()

    fun getToggleButton(): View? {
        return toggleButton
    }

    /**
     * Points at the hint action view that onPrepareOptionsMenu captured. It is null until the menu
     * has been prepared.
     */
    override fun getRewardTarget(): View? {
        return menuActionView
    }

    /**
     * Builds the rows as an across header, the across words, a down header and the down words. For
     * example, 3 across and 2 down words give 7 rows, with headers at indices 0 and 4.
     */
    private fun fillClueList(level: Level) {
        val list: MutableList<Word> = ArrayList()
        list.add(
            Word(
                0,
                0,
                0,
                null,
                resources.getString(R.string.cross_header)
            )
        )
        list.addAll(level.wordsCross)
        list.add(
            Word(
                0,
                0,
                1,
                null,
                resources.getString(R.string.down_header)
            )
        )
        list.addAll(level.wordsDown)

        // The adapter's own list is refilled in place, and the adapter is then notified of the
        // full change.
        adapter.items().clear()
        adapter.items().addAll(list)
        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { v: View ->
            val layoutPos = binding.clueList.getChildAdapterPosition(v)
            // Position 0 and any row whose answer is empty are ignored, so only word rows select a
            // word in the grid.
            if (layoutPos > 0) {
                val word = adapter.items()[layoutPos]
                val answer = word.answer
                if (answer.isNotEmpty()) {
                    presenter.selectWord(word)
                    binding.gridView.invalidate()
                }
            }
        }
    }

    private fun setupButtons() {
        if (tutorialMode) {
            val keyboard = findViewById<NewCustomKeyboardView>(R.id.keyboard)
            // In tutorial mode the keyboard is told to hide its special keys.
            keyboard.enableSpecialKeyHiding()
            // showSettingsDialog offers nothing during the tutorial, so its icon is hidden too.
            binding.settingsIcon.visibility = View.GONE
        }

        anchorView = findViewById(R.id.anchor_view)
        // A long press on the clue view opens the word entry dialog for the current word.
        findViewById<View>(R.id.clue_view).setOnLongClickListener { onEditClueClicked(); true }

        checkButton = findViewById(R.id.check_btn)
        // The check button starts hidden; onStart binds its icon to the presenter's check state.
        if (checkButton != null) {
            checkButton!!.setVisible(false)
        }
        checkButton?.setOnClickListener {
            onCheckClicked()
        }

        // Undo and redo go to the presenter; both buttons are hidden during the tutorial.
        if (!tutorialMode) {
            findViewById<View>(R.id.cancel_btn)
                .setOnClickListener {
                    presenter.undo()
                }

            findViewById<View>(R.id.redo_btn)
                .setOnClickListener {
                    presenter.redo()
                }
        } else {
            findViewById<View>(R.id.cancel_btn).setVisible(false)
            findViewById<View>(R.id.redo_btn).setVisible(false)
        }

        binding.clueList.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled by fillClueList once the level has loaded.
        adapter = CluesAdapter(
            this, ArrayList(), language ?: "", CrossDrawer(colorOptions)
        )
        binding.clueList.adapter = adapter
        // Key events in the clue list go to the grid view, and the list is refreshed so that rows
        // show the typed letters.
        binding.clueList.setOnKeyListener { v, keyCode, event ->
            val result = binding.gridView.onKey(v, keyCode, event)
            adapter.notifyDataSetChanged()
            result
        }

        landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Reads the current check state. When it is false and confirmation is not disabled, a dialog
     * shows the remote penalty and asks first. Otherwise the words are checked at once.
     */
    private fun onCheckClicked() {
        val isCorrect = presenter.checkState().value
        if (!prefs.isCheckConfirmDisabled() && !isCorrect!!) {
            val penalty = remoteConfig.checkPenalty().toString()
            val v = layoutInflater.inflate(R.layout.dialog_check_confirm, null, false)
            val label = v.findViewById<TextView>(R.id.dialog_message)
            label.text = getString(R.string.check_confirm_message, penalty)
            // Only one confirmation dialog is kept; onPause dismisses it as well.
            checkDialog?.dismiss()
            checkDialog = AlertDialog.Builder(this).setView(v)
                .setPositiveButton(R.string.check_confirm_ok) { d, _ ->
                    presenter.checkWords()
                    // Ticking the box turns off later confirmations through prefs.
                    val box = v.findViewById<CheckBox>(R.id.dialog_remember)
                    if (box.isChecked) {
                        prefs.disableCheckConfirm()
                    }
                    d.dismiss()
                }
                .setNegativeButton(R.string.cancel) { d, _ ->
                    d.dismiss()
                }
                .setCancelable(true)
                .show()
            return
        }
        presenter.checkWords()
    }

    private fun onHintClicked() {
        presenter.onHintDialogClick()
    }

    private fun onToggleClicked() {
        toggleCluePanel()
    }

    /**
     * Opening the list: landscape shows it beside the grid, while portrait fades the grid out and
     * the list in. The side lists, the tools drawer and its shadow are then hidden. Closing
     * reverses this, but the side lists and the drawer come back only when their preferences allow
     * it.
     */
    private fun toggleCluePanel() {
        if (binding.clueList.visibility != View.VISIBLE) {
            if (landscape) {
                binding.clueList.setVisible(true)
            } else {
                binding.gridView.fadeOut()
                binding.clueList.fadeIn()
            }
            // The list is refreshed on opening because it was not updated while hidden; the
            // selection callbacks return early while it is not visible.
            adapter.notifyDataSetChanged()
            val selectedWord = adapter.items().firstOrNull {
                it.isSelected
            }
            if (selectedWord != null) {
                scrollToWord(selectedWord)
            }

            toggleButton?.setImageResource(R.drawable.ic_toggle_list_open)
            setListsVisible(false)
            binding.drawerPanel.root.visibility = View.GONE
            findViewById<View>(R.id.panel_shadow).visibility = View.GONE
        } else {
            if (landscape) {
                binding.clueList.setVisible(false)
            } else {
                binding.gridView.fadeIn()
                binding.clueList.fadeOut()
            }
            toggleButton?.setImageResource(R.drawable.ic_toggle_list_closed)
            setListsVisible(prefs.isSidePanels())
            if (prefs.isToolsPanelVisible()) {
                binding.drawerPanel.root.visibility = View.VISIBLE
                findViewById<View>(R.id.panel_shadow).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Scrolls only when the word's row is outside the visible range. For example, with rows 3 to 9
     * visible, row 12 scrolls into view and row 5 does not move the list.
     */
    private fun scrollToWord(word: Word) {
        val index = adapter.items().indexOf(word)
        if (index != -1) {
            val first = (binding.clueList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val last = (binding.clueList.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (first > index || index > last) {
                binding.clueList.scrollToPosition(index)
            }
        }
    }

    /**
     * Runs on the io thread. It loads the level and then changes its words and score in place
     * before the result reaches the main thread.
     */
    private fun loadLevelData(dayPrefix: String, isSolvedInCloud: Boolean): Result {
        val result = loadLevel(levelType, selectedLevel, dayPrefix)
        val data = result.value as LoadLevelResult?
        if (data != null) {
            val level = data.level
            val info = db.getLevelInfo(level.getFullName(levelType))
            val list: List<DbWord?> =
                db.getEditedCluesByLevel(levelType, selectedLevel)
            if (ActivityUtils.hasItems(list)) {
                // Saved clues are keyed by answer. If two saved entries share an answer, the later
                // one wins, and every word with that answer gets the same user clue.
                val cluesMap: MutableMap<String?, String> = HashMap()
                for (dbWord in list) {
                    cluesMap[dbWord!!.word] = dbWord.clue
                }
                for (word in level.getWords()) {
                    val userClue = cluesMap[word.answer]
                    if (userClue != null) {
                        word.userClue = userClue
                    }
                }
            }
            // A level solved in the cloud is marked solved and takes its hint count and time from
            // the stored info when there is one.
            if (isSolvedInCloud) {
                level.makeSolved()
                if (info != null) {
                    level.setHintUsed(info.hints)
                    level.seconds = info.time.toInt()
                }
            }
            // A positive real score becomes the old score; otherwise any stored old score is used.
            // For example, a real score of 0 with a stored old score of 40 gives 40.
            if (info != null) {
                val score = info.getRealScore()
                if (score != null && score > 0) {
                    level.setOldScore(score)
                } else {
                    if (info.getOldScore() != null) {
                        level.setOldScore(info.getOldScore()!!)
                    }
                }
            }
        }
        return result
    }

    /**
     * Runs on the main thread after the load. The presenter gets the level before the clue list is
     * filled.
     */
    fun applyLevelData(result: LoadLevelResult) {
        currentLevel = result.level
        presenter.onLevelLoaded(result)
        title = result.level.name
        if (prefs.isFirstPlay() && !tutorialMode) {
            startTutorial()
        }
        fillClueList(result.level)

        // The menu may already have been built before the level arrived, so the info item is shown
        // and the menu is invalidated.
        if (currentLevel?.getInfo()?.isNotEmpty() == true) {
            infoItem?.setVisible(true)
            invalidateOptionsMenu()
        }
    }

    override fun onDestroy() {
        // Disposing the subscriptions stops late results from calling applyLevelData or
        // applyBackgroundImage on a destroyed activity.
        levelDisposable.dispose()
        photoDisposable.dispose()
        storeHelper.listeners.remove(purchaseListener)

        super.onDestroy()

        adHelper.removeListener(this)

        binding.gridView.cancelImageLoad()
        // A screen opened without a level finished before its presenter was made.
        if (::presenter.isInitialized) {
            presenter.stopSound()
        }
    }

    override fun onResume() {
        super.onResume()
        // Settings changed in another screen take effect by recreating the activity, and the rest
        // of onResume is skipped.
        if (customKeyboard != prefs.isCustomKeyboard || fullscreen != prefs.isFullscreen()) {
            recreate()
            return
        }

        if (prefs.isKeepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        adHelper.onResume(this)

        binding.gridView.resumeGame()

        if (!tutorialMode) {
            // Shows the tools drawer and its shadow when they are gone and the preference is on,
            // and hides them when they are visible and the preference is off. In tutorial mode
            // they are always hidden.
            if (binding.drawerPanel.root.visibility != View.VISIBLE || prefs.isToolsPanelVisible()) {
                if (binding.drawerPanel.root.visibility == View.GONE && prefs.isToolsPanelVisible()) {
                    binding.drawerPanel.root.visibility = View.VISIBLE
                    findViewById<View>(R.id.panel_shadow).visibility = View.VISIBLE
                }
            } else {
                binding.drawerPanel.root.visibility = View.GONE
                findViewById<View>(R.id.panel_shadow).visibility = View.GONE
            }
        } else {
            binding.drawerPanel.root.visibility = View.GONE
            findViewById<View>(R.id.panel_shadow).visibility = View.GONE
        }
    }

    /**
     * Stores the pending command and the next file so that onCreate can run them again after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("command", pendingCommand)
        outState.putString("nextToOpen", nextToOpen)
    }

    /**
     * Deletes the stored level and finishes. For categories other than "online" and "generator",
     * it relaunches with the same extras minus isSolvedInCloud, so the new copy does not start out
     * solved.
     */
    private fun exit() {
        val level = currentLevel ?: return

        LevelStorage.deleteLevel(level)

        finish()

        presenter.onLevelStarted(currentLevel!!)

        analyticsWrapper.levelRestarted(currentLevel!!.getFullName())
        if (level.getCategory() != "online" && level.getCategory() != "generator") {
            val intent = Intent(applicationContext, PlayActivity::class.java)
            val args = getIntent().extras
            args!!.remove("isSolvedInCloud")
            intent.putExtras(args)
            startActivity(intent)
        }
        // Clearing the level means the saveProgress in the onPause that follows finish has nothing
        // to save, so the deleted level is not written back.
        currentLevel = null
    }

    override fun onStart() {
        super.onStart()

        // The padding helper is needed only when the system keyboard is used in fullscreen mode;
        // onStop detaches it.
        if (!customKeyboard && fullscreen) {
            keyboardHelper?.attach()
        }

        val tv = findViewById<TextView>(R.id.time)

        // Compact time uses 3 lines and the compact text size; otherwise the time uses 2 lines and
        // the normal size.
        if (prefs.isCompactTime()) {
            tv.apply {
                setLines(3)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.time_text_size_compact).toFloat())
            }
        } else {
            tv.apply {
                setLines(2)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.time_text_size).toFloat())
            }
        }

        // Every change in the hint count updates the badge on the main thread until onStop
        // disposes the subscription.
        hintsDisposable = prefs
            .hintsObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count: Int ->
                setHintCount(count)
            }

        // The previous subscription is disposed before a new one is made, so repeated onStart
        // calls keep a single observer. The icon switches between the on and off drawables.
        if (checkItem != null || checkButton != null) {
            checkStateDisposable.dispose()
            checkStateDisposable = presenter.checkState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { checked ->
                    val resource = if (checked) R.drawable.ic_check_on else R.drawable.ic_check_off
                    checkItem?.setIcon(resource)
                    checkButton?.setImageResource(resource)
                }
        }

        setListsVisible(prefs.isSidePanels())
    }

    /**
     * Releases what onStart set up, closes the tooltip and any alert dialog.
     */
    override fun onStop() {
        super.onStop()
        keyboardHelper?.detach()
        hintsDisposable.dispose()
        checkStateDisposable.dispose()
        endTutorial()
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Only dismisses the hint tooltip; the tour itself is not affected.
     */
    fun endTutorial() {
        tipPopup?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            tipPopup = null
        }
    }

    /**
     * The database write runs with the schedulers from SchedulerTransformers, and the favorite
     * icon is updated with the returned clue. Nothing happens when no word is selected.
     */
    private fun toggleClueFavorite() {
        val word = presenter.getCurrentWord() ?: return
        levelDisposable.dispose()
        levelDisposable = Single.fromCallable { saveClueForWord(word) }
            .compose(SchedulerTransformers.getSingleSchedulers())
            .subscribe { dbGenClue ->
                showFavoriteIcon(dbGenClue)
            }
    }

    private fun showFavoriteIcon(dbGenClue: DbGenClue) {
        val resource =
            if (dbGenClue.isFavorite) R.drawable.ic_favorite_on else R.drawable.ic_favorite_off
        clueFavoriteItem?.setIcon(resource)
    }

    /**
     * Toggles meta on an existing record: 0 when it is a favorite and 1 otherwise. A new record is
     * created with this category and meta 1. Both cases are written with updateGenClue.
     */
    private fun saveClueForWord(word: Word): DbGenClue {
        var genClue = db
            .getGeneratorClue(word.answer, word.getClue(language), language)
        if (genClue != null) {
            genClue.meta = (if (genClue.isFavorite) 0 else 1).toLong()
            db.updateGenClue(genClue)
        } else {
            genClue = DbGenClue(word.answer, word.getClue(language), language.orEmpty())
            genClue.category = levelType
            genClue.meta = 1
            db.updateGenClue(genClue)
        }
        return genClue
    }

    override fun onPause() {
        super.onPause()

        // Pauses ads and the game timer, saves progress in the background, and closes the tracked
        // dialogs and the check dialog before the screen loses focus.
        adHelper.onPause(this)

        binding.gridView.pauseGame()

        saveProgress()
        for (dialog in openDialogs) {
            dialog.dismiss()
        }
        openDialogs.clear()

        checkDialog?.dismiss()
        checkDialog = null

        ActivityUtils.hideKeyboard(this)
    }

    /**
     * 123 starts this screen for nextToOpen in the same category, not solved in cloud, and then
     * finishes; an empty nextToOpen does nothing. 555 finishes. Any other value does nothing. The
     * command is not reset here.
     */
    fun runPendingCommand() {
        when (pendingCommand) {
            123 -> {
                if (ActivityUtils.isNotEmpty(nextToOpen)) {
                    startActivity(newIntent(this, levelType, nextToOpen!!, false))
                    finish()
                }
            }
            555 -> {
                finish()
            }
        }
    }

    /**
     * During the tutorial the badge shows blank spaces instead of the number.
     */
    private fun setHintCount(hintCount: Int) {
        if (hintCountView != null) {
            hintCountView?.text = if (!tutorialMode) hintCount.toString() else "   "
        }
    }

    /**
     * Runs each time the menu is prepared, including after invalidateOptionsMenu. It captures the
     * hint action view, the toggle button and the items that later code shows or changes.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.action_hint)
        item?.let {
            menuActionView = it.actionView
            val actionView = menuActionView
            actionView?.apply {
                hintCountView = findViewById(R.id.hint_count)
                hintCountView?.text = if (!tutorialMode) prefs.hints.toString() else "   "

                setOnClickListener { onHintClicked() }
            }
        }

        val toggleMenuItem = menu.findItem(R.id.action_toggle)
        val toggleView: View? = toggleMenuItem?.actionView
        // The toggle action view is used as an ImageButton. Its icon starts in the closed state,
        // matching a hidden clue list.
        toggleButton = toggleView as ImageButton
        toggleButton?.setImageResource(R.drawable.ic_toggle_list_closed)
        toggleButton?.background = null
        toggleButton?.setOnClickListener { onToggleClicked() }
        if (tutorialMode) {
            toggleMenuItem.isVisible = false
        }

        val checkMenuItem = menu.findItem(R.id.action_check)
        // The check item and the favorite item below are hidden in the menu; checking goes through
        // checkButton instead.
        checkMenuItem?.apply { this.isVisible = false }

        val infoMenuItem = menu.findItem(R.id.action_info)
        if (infoMenuItem != null) {
            infoItem = infoMenuItem
        }

        val favoriteMenuItem = menu.findItem(R.id.action_favorite)
        clueFavoriteItem = favoriteMenuItem
        clueFavoriteItem?.isVisible = false

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_play, menu)
        val item = menu.findItem(R.id.action_info)
        if (item != null) {
            // The info item is shown only when the loaded level has info text; before loading,
            // currentLevel is null and the item stays as inflated.
            val info = currentLevel?.getInfo()
            if (!info.isNullOrEmpty()) {
                item.isVisible = true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.action_check -> {
                onCheckClicked()
            }
            R.id.action_toggle -> {
                toggleCluePanel()
            }
            R.id.action_favorite -> {
                toggleClueFavorite()
            }
            // Shows the level info in the shared alert slot, replacing any open alert.
            R.id.action_info -> {
                val info = currentLevel?.getInfo()
                if (!info.isNullOrEmpty() && !isFinishing) {
                    currentDialog?.dismiss()
                    currentDialog = AlertDialog.Builder(this)
                        .setMessage(info)
                        .setPositiveButton(
                            android.R.string.ok
                        ) { d, _ ->
                            d.dismiss()
                        }.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While a solved dialog exists, the reward goes to it. Otherwise the hints are added to prefs,
     * the badge is refreshed and a toast confirms them.
     */
    override fun onReward(amount: Int) {
        if (solvedDialog != null && !isFinishing) {
            solvedDialog?.onReward(amount)
        } else {
            prefs.addHints(amount)
            setHintCount(prefs.hints)
            App.showToast(this, getString(R.string.hints_received))
        }
    }

    override fun onColorSelected(previous: Int, color: Int) {
        applyColor(color)
    }

    /**
     * Clears the dialog first so that back presses and rewards work again, then shows an ad or
     * runs the pending command.
     */
    override fun onDialogDismissed(showAd: Boolean) {
        solvedDialog = null
        if (showAd) {
            showAdOrContinue()
        } else {
            runPendingCommand()
        }
    }

    /**
     * Shares the clue and the entered answer as plain text, with each space turned into '*'. For
     * example, "C T" is sent as "C*T". The chooser opens only if some app can handle the intent.
     */
    override fun onAskFriendRequested() {
        val word = presenter.getCurrentWord() ?: return
        val title = getString(R.string.share_word_title)
        val hiddenAnswer = word.enteredValue.replace(' ', '*', false)
        val shareText = getString(R.string.share_word_text, word.getClue(language), hiddenAnswer)
        val shareIntent = ShareCompat.IntentBuilder(this).setChooserTitle(title).setType("text/plain").setText(shareText).intent
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(shareIntent, title))
        }
        analyticsWrapper.shareClicked()
    }

    override fun onHintWordRequested(dlg: HintDialogFragment) {
        onAdRequested(dlg)
    }

    /**
     * Any rewarded ad that completes comes back through onReward.
     */
    override fun onAdRequested(dialog: HintDialogFragment) {
        adHelper.showRewarded(this)
        analyticsWrapper.watchAdClicked()
    }

    /**
     * Opens the system photo picker for images only; the chosen image goes to importPhoto.
     */
    override fun onChangeBackground(dialog: SettingsDialog) {
        analyticsWrapper.backgroundSelected(false)
        pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * An interstitial needs all of these: the player is not a buyer, a positive minimum gap has
     * passed since the last ad, enough games are completed, and an even count. For example, a 60 s
     * minimum, 90 s since the last ad, a period of 4 and a count of 6 qualify, while a count of 7
     * falls through to the offer.
     */
    fun showAdOrContinue() {
        val count = prefs.completedGamesCount()
        val secondAgo: Long = (System.currentTimeMillis() - adHelper.getLastShownTime()) / 1000
        val minimumPlayTime = remoteConfig.adMinSeconds()
        Timber.d("secondAgo %s", secondAgo)
        val isWorkedOffer = minimumPlayTime > 0 && secondAgo > minimumPlayTime
        val adPeriod = remoteConfig.adLevelPeriod()
        if (!prefs.isBuyer() && isWorkedOffer && count >= adPeriod && count % 2 == 0) {
            val isVisibleAd = adHelper.showInterstitial(this)
            // If the ad does not show, the pending command runs now; otherwise onAdDismissed runs
            // it.
            if (!isVisibleAd) {
                runPendingCommand()
            }
        } else {
            if (!tryShowOffer()) {
                runPendingCommand()
            }
        }
    }

    override fun onRevealLetterRequested(hintsToReveal: Int) {
        presenter.hintLetter(hintsToReveal)
    }

    override fun onRevealWordRequested(hintsToAsk: Int) {
        presenter.hintWord(hintsToAsk)
    }

    /**
     * The dialog is tracked in openDialogs so that onPause closes it.
     */
    fun onEditClueClicked() {
        val level = currentLevel
        val fullLevelName = level!!.getFullName(levelType)
        val wordEntryDialog =
            WordEntryDialog.newInstance(fullLevelName, presenter.getCurrentWord(), language)
        wordEntryDialog.show(supportFragmentManager, null)
        openDialogs.add(wordEntryDialog)
    }

    override fun onAdDismissed() {
        runPendingCommand()
    }

    fun onCheckRequested() {
        presenter.checkWords()
    }

    override fun onMoreSettingsClicked(dialog: SettingsDialog) {
        dialog.dismiss()
        startActivity(SettingsActivity.createIntent(this))
    }

    fun isTutorial(): Boolean {
        return tutorialMode
    }

    override fun onClearLevelClicked() {
        presenter.clearGrid()
    }

    override fun onBackClicked() {
        onExitClicked(null)
    }

    override fun onHelpClicked() {
        startTutorial()
    }

    override fun onColorsEditorClicked(dialog: SettingsDialog) {
        dialog.dismiss()
        startActivity(Intent(this, SelectColorsActivity::class.java))
    }

    override fun onDialogDismissed(dialogId: Int) {}

    override fun onRateClicked(dialog: DialogFragment) {
        dialog.dismiss()
        ActivityUtils.rateApp(this, prefs, remoteConfig.rateHints())
    }

    /**
     * Leaves tutorial mode, closes the tooltip, shows the real hint count again and refreshes ads.
     */
    fun finishTutorial() {
        tutorialMode = false
        endTutorial()
        setHintCount(prefs.hints)
        adHelper.refreshAds()
    }

    /**
     * The new clue is set in memory at once. The database write runs on App.executor only when a
     * level is loaded, and the presenter is told to reselect the word.
     */
    fun onClueEdited(word: Word, clue: String?) {
        word.userClue = clue
        val level = currentLevel ?: return
        App.executor.execute { db.editClue(levelType, level.file, word.answer, clue) }
        presenter.wordSelected(word)
    }

    /**
     * Does nothing during the tutorial. A commit after the state has been saved throws
     * IllegalStateException, which is only logged.
     */
    fun showSettingsDialog() {
        if (tutorialMode) {
            return
        }
        val color = loadCategoryColor(levelType)
        val dialog = SettingsDialog.newInstance(color)
        try {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(dialog, null)
            ft.commit()
            openDialogs.add(dialog)
        } catch (e: IllegalStateException) {
            Timber.e(e, "IllegalStateException")
        }
    }

    /**
     * Refreshes the rows of both words that pass through the cell. A word that is not in the list
     * is skipped, and nothing happens while the list is hidden.
     */
    fun onCellChanged(active: Cell?) {
        if (binding.clueList.visibility != View.VISIBLE) {
            return
        }
        if (active != null) {
            val index = adapter.items().indexOf(active.getWord())
            val secondIndex = adapter.items().indexOf(active.getSecondWord())
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
            if (secondIndex != -1) {
                adapter.notifyItemChanged(secondIndex)
            }
        }
    }

    /**
     * Pulses the anchor between full and half alpha. Each pass takes 900 ms, and a repeat count of
     * 10 means 11 passes, about 9.9 s in all.
     */
    fun blinkHintButton() {
        val anchorView = getAnchorView()
        anchorView?.clearAnimation()
        val animation: Animation = AlphaAnimation(1.0f, 0.5f)
        animation.setDuration(900)
        animation.setInterpolator(LinearInterpolator())
        animation.setRepeatMode(Animation.REVERSE)
        animation.setRepeatCount(10)
        anchorView?.startAnimation(animation)
    }

    /**
     * The list is refreshed and scrolled to the cell's word only while it is visible.
     */
    fun onCellSelected(cell: Cell?) {
        if (binding.clueList.visibility != View.VISIBLE) {
            return
        }
        adapter.notifyDataSetChanged()
        if (cell != null) {
            scrollToWord(cell.getWord())
        }
    }

    fun onWordSelected(word: Word?) {
        if (binding.clueList.visibility != View.VISIBLE) {
            return
        }
        adapter.notifyDataSetChanged()
        if (word != null) {
            scrollToWord(word)
        }
    }

    fun getLevelTypeColor(): Int? {
        if (levelType.isEmpty()) {
            return null
        }
        return loadCategoryColor(levelType)
    }

    /**
     * Resets the grid theme before applying the new background color, then redraws the grid.
     */
    fun applyColor(color: Int) {
        colorOptions.reset()
        colorOptions.setGridBgColor(color)
        binding.gridView.refreshSettings()
        binding.gridView.invalidate()
        analyticsWrapper.backgroundSelected(true)
    }

    override fun getLevel(): Level? {
        return currentLevel
    }

    fun markFinishPending() {
        pendingCommand = 555
    }

    fun setNextLevel(file: String) {
        pendingCommand = 123
        this.nextToOpen = file
    }

    /**
     * Each offer step needs more solved levels: more than 2 for step 0, more than 6 for step 1 and
     * more than 12 for step 2. The step is advanced before the dialog shows. For example, step 0
     * with 3 solved moves to step 1 and shows the offer. From step 3 on, nothing is shown.
     */
    private fun tryShowOffer(): Boolean {

        val adPeriod = 2

        val level = prefs.solvedCount

        val adIndex = prefs.offerStep()
        val isWorkedOffer = remoteConfig.isOfferEnabled()
        // Gives up when offers are disabled remotely, the player is a buyer, billing is not ready,
        // or the step is outside 0 to 2.
        if (!isWorkedOffer || prefs.isBuyer() || !storeHelper.isReady() || adIndex < 0 || adIndex >= 3) {
            return false
        }

        var canShowDialog = false

        when {
            adIndex == 0 && level > adPeriod -> {
                prefs.setOfferStep(1)
                canShowDialog = true
            }
            adIndex == 1 && level > adPeriod * 3 -> {
                prefs.setOfferStep(2)
                canShowDialog = true
            }
            adIndex == 2 && level > adPeriod * 6 -> {
                prefs.setOfferStep(3)
                canShowDialog = true
            }
        }

        if (canShowDialog) {
            showOfferDialog()
        }
        return canShowDialog
    }

    private fun showOfferDialog() {
        // The listener is registered before the duplicate check, so an offer dialog that is
        // already open still reports purchases here.
        storeHelper.listeners.add(purchaseListener)

        val color = loadCategoryColor(levelType)

        if (supportFragmentManager.findFragmentByTag("OfferDialogTag") != null) {
            return
        }

        val dialogFragment = OfferDialog.newInstance(color)
        try {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(dialogFragment, "OfferDialogTag")
            ft.commit()
            this.offerDialog = dialogFragment
        } catch (e: IllegalStateException) {
            Timber.e(e, "IllegalStateException")
        }
    }

    /**
     * In tutorial mode this advances the tour and sets its finish listener. Otherwise it shows a
     * single hint tooltip on the anchor view or the hint action view, and does nothing when
     * neither exists.
     */
    fun showTip() {
        if (tutorialMode) {
            tutorialHelper?.showStep(this)
            tutorialHelper?.setOnFinishedListener {
                onTutorialFinished()
            }
            return
        }

        if (tipPopup != null) {
            return
        }
        val tipView = anchorView ?: menuActionView ?: return

        tipPopup = Tooltip.Builder(tipView)
            .setText(R.string.hint_tooltip)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.tooltip_background))
            .setTextColor(Color.WHITE)
            .setTextSize(R.dimen.tooltip_text_size)
            .setOnDismissListener { clearTipPopup() }
            .show()

        // centers the tooltip text through the popup window the tooltip keeps privately
        try {
            // The field name must match the private field of the tooltip class. If it is missing
            // or inaccessible, the exception is only printed and the tip stays as built.
            val field = tipPopup!!.javaClass.getDeclaredField("mPopupWindow")
            field.isAccessible = true
            val popupWindow = field.get(tipPopup) as PopupWindow
            val contentView = popupWindow.contentView
            // Only the direct TextView children of the popup content are centered.
            if (contentView is ViewGroup) {
                val childCount = contentView.childCount
                for (i in 0 until childCount) {
                    val child = contentView.getChildAt(i)
                    if (child is TextView) {
                        child.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * After the tour ends, this opens the hint dialog through the presenter and records that the
     * first play is done.
     */
    private fun onTutorialFinished() {
        presenter.onHintDialogClick()
        prefs.markFirstPlayDone()
    }

    /**
     * Also called from the tooltip's dismiss listener, so closing the tip lets showTip create a
     * new one.
     */
    private fun clearTipPopup() {
        tipPopup?.let {
            it.dismiss()
            tipPopup = null
        }
    }

    /**
     * The tour starts 300 ms later, posted on the grid view. Its finish listener asks the
     * presenter to unlock input after 1000 ms.
     */
    fun startTutorial() {
        binding.gridView.postDelayed({ tutorialHelper?.show(this) }, 300L)
        tutorialHelper?.setOnFinishedListener { presenter.delayInputUnlock(1000) }
    }

    /**
     * Interpolates the view's layout width from its width at creation to the target. For example,
     * starting at 200 px with a target of 0, the width is 150 px at time 0.25.
     */
    private class WidthAnimation(v: View, width: Int) : Animation() {
        private var view: View
        private val targetWidth: Int
        private val startWidth: Int

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newWidth = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
            view.layoutParams.width = newWidth
            view.requestLayout()
        }

        /**
         * Returning true tells the animation framework that the view's layout bounds change, not
         * only its drawing.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }

        init {
            view = v
            targetWidth = width
            startWidth = v.width
        }
    }

    /**
     * On the io thread, the image's file path is read from the MediaStore DATA column and the
     * cursor is closed in finally. The path and uri are used to read the EXIF rotation, and the
     * rotated bitmap is saved as the background. A failure is only logged.
     */
    private fun importPhoto(fileUri: Uri) {
        Timber.d("fileUri %s", fileUri.toString())
        val applicationContext = applicationContext
        val result = Single.fromCallable {
            val filePathColumn = arrayOf(MediaStore.Images.ImageColumns.DATA)
            val imagePath: String
            val cursor = contentResolver
                .query(fileUri, filePathColumn, null, null, null)!!
            try {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                imagePath = cursor.getString(columnIndex)
            } finally {
                cursor.close()
            }
            val rotation = BitmapUtils.readExifRotation(applicationContext, fileUri, imagePath)
            BitmapUtils.saveBackgroundImage(applicationContext, BitmapUtils.loadBitmapWithRotation(applicationContext, fileUri, rotation), rotation)
        }

        // The saved path is applied on the main thread; onDestroy disposes this subscription.
        photoDisposable = result.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ path -> applyBackgroundImage(path) }, { e -> Timber.w(e) })
    }

    private fun applyBackgroundImage(path: String) {
        colorOptions.setGridBgImage(path)
        binding.gridView.refreshSettings()
        binding.gridView.invalidate()
    }

    /**
     * A true value for visible animates the view to width 0, and false animates it to the side
     * list width. Duration 0 applies the change without a visible animation.
     */
    fun animateWidth(visible: Boolean, listRight: View, duration: Long = 300L) {
        val width = if (visible) 0 else resources.getDimensionPixelSize(R.dimen.side_list_width)
        val anim: Animation = WidthAnimation(listRight, width)
        anim.duration = duration
        listRight.startAnimation(anim)
    }

    /**
     * Without a DrawerLayout, hiding also collapses both list containers to width 0 at once and
     * clears their selection. With a drawer, hiding locks it closed and showing unlocks it.
     */
    private fun setListsVisible(visible: Boolean) {
        findViewById<View>(R.id.right_list)?.setVisible(visible)
        findViewById<View>(R.id.left_list)?.setVisible(visible)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (!visible && drawer == null) {
            animateWidth(true, findViewById<View>(R.id.right_list_container)!!, 0L)
            animateWidth(true, findViewById<View>(R.id.left_list_container)!!, 0L)
            findViewById<View>(R.id.right_list)?.isSelected = false
            findViewById<View>(R.id.left_list)?.isSelected = false
        }
        drawer?.setDrawerLockMode(if (!visible) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNDEFINED)
    }

    /**
     * The fragment is created at once, so later calls are ignored, but it is shown 500 ms later by
     * showPendingSolvedDialog.
     */
    fun showSolvedDialog(
        msg: String,
        completed: Boolean,
        score: Int,
        time: Int,
        category: String?,
        file: String
    ) {
        if (solvedDialog != null) {
            return
        }
        solvedDialog = RewardDialogFragment.newInstance(completed, msg, score, time, category, file)
        binding.gridView.postDelayed({ showPendingSolvedDialog() }, 500L)
    }

    /**
     * Writes a copy of the current level reference through LevelStorage on App.executor; nothing
     * happens without a level.
     */
    fun saveProgress() {
        currentLevel?.let { level ->
            App.executor.execute(SaveProgressTask(level, levelType))
        }
    }

    fun onZoomChanged(size: Int) {
        if (size > 0) binding.gridView.zoomIn() else binding.gridView.zoomOut()
    }

    /**
     * Clears the offer reference, stops listening for purchases and runs any pending command.
     */
    override fun onOfferDialogDismissed(dialog: OfferDialog) {
        offerDialog = null
        storeHelper.listeners.remove(purchaseListener)
        runPendingCommand()
    }

    fun onCloseClicked() {
        finish()
    }

    /**
     * On older APIs the activity is finished and restarted with the same intent and no transition
     * animation; newer APIs use recreate.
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

    class SaveProgressTask(private val mLevel: Level, private val category: String?) : Runnable {
        override fun run() {
            LevelStorage.saveLevel(mLevel, category)
        }
    }

    /**
     * Skipped when the activity is finishing. A commit after the state has been saved throws
     * IllegalStateException, which is logged.
     */
    private fun showPendingSolvedDialog() {
        if (isFinishing) {
            return
        }
        try {
            val transaction: FragmentTransaction? = supportFragmentManager?.beginTransaction()
            transaction?.add(solvedDialog!!, "solvedDialog")
            transaction?.commit()
        } catch (e: IllegalStateException) {
            Timber.e(e, "error on showForcedRewardSolvedDialog")
        }
    }

    fun onExitRequested() {
        markFinishPending()
    }

    /**
     * Infos are sorted with the catalog comparator, and solved state is merged from the database
     * before counting. solvedLevels is the number of solved levels in the category. The entry whose
     * file matches the loaded level is marked solved in the cloud, locks are updated, and its
     * nextLevel is copied. An IOException leaves data null and yields Result(null).
     */
    fun loadLevel(type: String, name: String?, dayPrefix: String?): Result {
        var data: LevelData? = null
        var solvedLevels = 0
        try {
            data = LevelStorage.loadLevel(name, type, dayPrefix)
            val category: DbCategory? = LevelCatalog.findCategory(type)
            val isLockInfoEnabled = category != null && category.haveLock
            val infoMap: Map<String?, LevelInfo> = LevelStorage.loadLevelInfos(type)
            val list: MutableList<LevelInfo> = ArrayList(infoMap.values)
            Collections.sort(list, LevelCatalog.LevelInfoComparator(type))
            val dbLevels: List<DbLevel> = db.getAllLevels()
            LevelLoader.applyCloudScores(type, list, dbLevels)
            val size: Int = list.size
            solvedLevels = 0
            var i = 0
            while (i < size) {
                val info = list[i]!!
                val infoFile = info.file
                // For the loaded file's entry, the info is marked solved in the cloud,
                // LevelLoader.loadLevels runs over the whole sorted list with the category's lock
                // setting, and nextLevel is copied into data.
                if (infoFile == data!!.file) {
                    info.setSolvedInCloud(true)
                    LevelLoader.loadLevels(list, false, isLockInfoEnabled)
                    data.nextLevel = info.nextLevel
                }
                if (info.isSolved) {
                    solvedLevels++
                }
                i++
            }
        } catch (e: IOException) {
            Timber.e(e)
        }

        // solvedLevels goes into LoadLevelResult next to the built level; a failed load gives
        // Result(null).
        return if (data != null) {
            Result(LoadLevelResult(Level.buildLevel(data, type), solvedLevels))
        } else {
            Result(null)
        }
    }

    companion object {
        /**
         * Writes the extras that onCreate reads. The "tutor" extra is not set, so screens started
         * this way are never in tutorial mode.
         */
        fun newIntent(context: Context?, category: String, file: String, isSolvedInCloud: Boolean): Intent {
            return Intent(context, PlayActivity::class.java).apply {
                this.putExtra("extras_selected_level", file)
                this.putExtra("isSolvedInCloud", isSolvedInCloud)
                this.putExtra("extras_level_type", category)
            }
        }
    }
}
