/*
 * Runs one round of a word-guessing game on top of CrosswordGame. onCreate injects dependencies,
 * builds the toolbar and the on-screen keyboard, then loads the word pool off the main thread and
 * creates the game with either a new word or the word kept in the saved state. Keyboard presses go
 * to the game, which calls back onGameChanged to redraw and onGameFinished to log, store the
 * result and show the end dialog. A restart launches a new copy of this activity and finishes this
 * one. Menu dialog fragments share one tracking list so pause and restart can dismiss them.
 */
package com.belmelor.android.crossword.wordle

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import analytics.AnalyticsWrapper
import app.crossword.ui.BaseActivity
import billing.RemoteConfig
import databinding.WordleBinding
import dialogs.HintDialogFragment
import dialogs.SettingsDialog
import dialogs.WordEntryDialog
import app.crossword.ActivityUtils
import app.crossword.MobileAdsManager
import app.crossword.GamePreferences
import app.crossword.GridTheme
import app.crossword.LevelCatalog
import app.crossword.LevelLoader
import app.crossword.PlayGamesManager
import app.crossword.Result
import app.crossword.SchedulerTransformers
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import app.crossword.ViewAnimations
import keyboard.KeyboardListener
import app.game.crossword.CrosswordGame
import app.game.crossword.CrosswordListener

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.view.GridWordleView
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import timber.log.Timber

/**
 * Listens to the game, the ads manager, the hint and settings dialogs and the colour picker;
 * several of these callbacks have empty bodies below.
 */
class WordleActivity : BaseActivity(), CrosswordListener, MobileAdsManager.RewardListener, HintDialogFragment.HintDialogListener,
    SettingsDialog.SettingsListener, ColorPickerDialogListener {

    /**
     * Set only in onPrepareOptionsMenu, so setHintCountText does nothing until the menu has been
     * prepared.
     */
    private var hintCountView: TextView? = null
    private var menuActionView: View? = null
    /**
     * Holds whichever AlertDialog was shown last, either the end dialog or the help dialog;
     * restartGame and onDestroy dismiss it.
     */
    private var dialog: AlertDialog? = null

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var prefs: SharedPrefsSettings

    @Inject
    lateinit var gamePrefs: GamePreferences

    @Inject
    lateinit var adHelper: MobileAdsManager

    @Inject
    lateinit var colorOptions: GridTheme

    @Inject
    lateinit var db: CrossDatabase

    @Inject
    lateinit var remoteConfig: RemoteConfig

    @Inject
    lateinit var soundPlayer: SoundPlayer

    @Inject
    lateinit var gamesHelper: PlayGamesManager

    /**
     * Stays null until the word pool has loaded. Most callbacks therefore use ?., while
     * onGameFinished and the share button use !! because a game exists by then.
     */
    private var game: CrosswordGame? = null
    private lateinit var binding: WordleBinding

    /**
     * Both disposables are disposed in onDestroy, so neither the load nor the save can call back
     * into a destroyed activity.
     */
    private var loadSubscription: Disposable = Disposables.empty()
    private var saveSubscription: Disposable = Disposables.empty()

    /**
     * Dialog fragments opened from the menu or settings are added here. onPause dismisses and
     * clears them; restartGame only dismisses them, because the activity finishes right after.
     */
    private val fragments = ArrayList<DialogFragment>()
    
    /**
     * Lives only between onStart and onStop.
     */
    private var hintCountSubscription: Disposable = Disposables.empty()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).getAppComponent().injectWordleActivity(this)
        super.onCreate(savedInstanceState)
        binding = WordleBinding.inflate(layoutInflater)
        setContentView(binding.rootLayout)
        adHelper.initialize(this)
        setupToolbar()
        setupKeyboard()

        if (ActivityUtils.isLollipopOrHigher()) {
            val color = ActivityUtils.getThemeColor(this, R.attr.navBarColor)
            window.navigationBarColor = color
        }

        // Stays null on a fresh launch; after recreation it holds the word that
        // onSaveInstanceState wrote.
        var word: String? = null
        if (savedInstanceState != null) {
            word = savedInstanceState.getString(GAME_STATE_WORD)
        }
        
        // The word pool is read on the io scheduler and the result arrives on the main thread,
        // where views can be touched.
        loadSubscription = Single.fromCallable { loadGameData() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<Result>() {
                override fun onSuccess(result: Result) {
                    // The activity may already be closing when the load completes, and then
                    // nothing is built.
                    if (isFinishing) return
                    
                    // A null value means loadWordPool threw and loadGameData swallowed the error;
                    // the activity then closes. In the Pair, first is the dictionary set and
                    // second is a fresh word.
                    if (result.value != null) {
                        // A restore needs both a saved word and a "grid" entry in the bundle; if
                        // either is missing, a new game starts with the pool's word.
                        if (word.isNullOrEmpty() || savedInstanceState == null || !savedInstanceState.containsKey("grid")) {
                            // New game or no saved state
                            setupGame((result.value as Pair<*, *>).second as String, (result.value as Pair<*, *>).first as Set<String>)
                        } else {
                            setupGame(word, (result.value as Pair<*, *>).first as Set<String>)
                            // restoreState runs after setupGame because it acts on the newly
                            // created game object.
                            game?.restoreState(savedInstanceState)
                            // A restored round that had already ended shows the end dialog again
                            // and locks the keyboard.
                            if (game?.isGameOver == true) {
                                showEndDialog(game?.isSolved == true)
                                binding.keyboard.setKeysEnabled(false)
                            }
                            // Repaints the grid and recolours the keys from the restored state.
                            onGameChanged()
                        }
                    } else {
                        finish()
                    }
                }
                override fun onError(e: Throwable) {
                    Timber.e(e)
                    finish()
                }
            })
            
        adHelper.addListener(this)
        // Keeps the system soft keyboard hidden, since input comes from the keyboard view in the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Runs on a background thread. Any exception is logged and turned into Result(null), which
     * onSuccess treats as a reason to finish.
     */
    private fun loadGameData(): Result {
        var result: Pair<*, *>? = null
        try {
            result = LevelLoader.loadWordPool(applicationContext, db)
            Timber.d(result.first.size.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
        return Result(result)
    }

    /**
     * The activity is passed in as the game's listener, and the grid view draws from the same game
     * instance. The loading spinner is hidden only once the game exists.
     */
    private fun setupGame(word: String, dictionary: Set<String>) {
        Timber.d("word: $word")
        game = CrosswordGame(word, dictionary, this, remoteConfig, prefs, soundPlayer)
        binding.gridView.setGame(game!!)
        ViewAnimations.setVisible(binding.pbLoading, false)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.wordleToolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.title_wordle)

            // On screens without the bigger-toolbar flag the toolbar height drops to 75%, e.g. 56
            // px becomes 42 px.
            if (!resources.getBoolean(R.bool.biggerToolbar)) {
                val params = toolbar.layoutParams as LinearLayout.LayoutParams
                params.height = (params.height * 0.75).toInt()
                toolbar.layoutParams = params
                toolbar.requestLayout()
            }

            val bgColor = loadCategoryColor("wordle")
            toolbar.setBackgroundColor(bgColor)

            // On newer APIs the root layout takes the background colour darkened by a factor of
            // 0.7 and pads itself for system windows. Otherwise the status bar itself is tinted
            // with that same darkened colour.
            if (ActivityUtils.isNewApi()) {
                binding.rootLayout.setBackgroundColor(ActivityUtils.darkenColor(bgColor, 0.7f))
                binding.rootLayout.fitsSystemWindows = true
            } else {
                window?.statusBarColor = ActivityUtils.darkenColor(bgColor, 0.7f)
            }
        }
    }

    private fun setupKeyboard() {
        // Colours are reloaded before the keyboard is initialised, so the keys start with the
        // current theme.
        colorOptions.reloadColors(this)
        binding.keyboard.initWordleKeyboard(colorOptions)
        // Portrait uses the longer screen side and landscape the shorter one, each divided by 3.6.
        // On a 1080x2340 screen that gives 650 px in portrait and 300 px in landscape.
        resizeGrid(3.6, 3.6)

        binding.keyboard.listener = (object : KeyboardListener {
            override fun onKeyPressed(letter: Char) {
                // This one key character restarts the round; every other character is sent to the
                // game as a guess letter.
                if (letter == '\u03E0') {
                    restartGame()
                } else {
                    game?.enterLetter(letter)
                }
            }
        })
    }

    /**
     * Despite its name, this sets only the keyboard's height, from the display size and the
     * orientation.
     */
    private fun resizeGrid(kPortrait: Double, kLandscape: Double) {
        val displayMetrics = ActivityUtils.getDisplayMetrics(this)
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val kb_height = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) / kLandscape
            binding.keyboard.layoutParams.height = kb_height.toInt()
        } else {
            val kb_height = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) / kPortrait
            binding.keyboard.layoutParams.height = kb_height.toInt()
        }
        binding.keyboard.requestLayout()
    }

    private fun showEndDialog(win: Boolean) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_wordle_result, null)
        builder.setView(dialogView)

        val resultText = dialogView.findViewById<TextView>(R.id.resultText)
        resultText.setText(if (win) R.string.result_win else R.string.result_lose)

        val answerText = dialogView.findViewById<TextView>(R.id.answerText)
        val word = game?.word
        val fullText = getString(R.string.answer_word_txt, word)
        val spannable = SpannableString(fullText)
        // Bolds the last word.length characters of the formatted text. For example, a 5-letter
        // word in a 20-character string bolds positions 15 to 20. A null word gives an empty span.
        spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.length - (word?.length ?: 0), spannable.length, 0)
        answerText.text = spannable

        builder.setPositiveButton(R.string.btn_ok) { _, _ ->
            val diff = (System.currentTimeMillis() - adHelper.getLastShownTime()) / 1000
            val adInterval = remoteConfig.interstitialInterval
            val adNeeded = adInterval > 0 && diff > adInterval
            
            if (!prefs.isBuyer && adNeeded && adHelper.showInterstitial(this)) {
                // Ad shown
            } else {
                restartGame()
            }
        }

        val shareButton = dialogView.findViewById<TextView>(R.id.shareButton)
        // The share button appears only for a solved round; otherwise it is hidden.
        if (game?.isSolved == true) {
            shareButton.setOnClickListener { ActivityUtils.shareText(this, buildShareText(game!!)) }
        } else {
            ViewAnimations.setVisible(shareButton, false)
        }

        // Kept in the field so that restartGame and onDestroy can dismiss it.
        dialog = builder.show()
    }

    /**
     * Builds one line per attempted row, rows 0 through currentRow inclusive. Each cell gets one
     * symbol for a letter in the right position, another for a letter found elsewhere in the word,
     * and a third otherwise. For the word CRANE and the guess REACT, only A scores as exact, T as
     * absent, and R, E and C as present.
     */
    private fun buildShareText(game: CrosswordGame): String {
        val builder = StringBuilder()
        val lastAttempt = game.currentRow

        for (i in 0..lastAttempt) {
            val cells = game.grid[i]
            for ((j, cell) in cells.withIndex()) {
                val c = cell.letter
                val ch = game.word[j]
                if (c == ch) {
                    builder.append("\ud83d\udfe9")
                } else if (game.word.contains(cell.letter!!)) {
                    builder.append("\ud83d\udfe8")
                } else {
                    builder.append("\u2b1b")
                }
            }
            builder.append('\n')
        }

        // The attempt count is the zero-based row plus one.
        return getString(R.string.wordle_share_template, lastAttempt + 1, builder.toString())
    }

    private fun restartGame() {
        dialog?.dismiss()
        for (f in fragments) {
            f.dismiss()
        }

        val intent = Intent(this, WordleActivity::class.java)
        // Relaunching without animation makes the new round look like it starts in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        finish()
    }

    /**
     * Loads the three sample rows from createSampleGrid into three separate grid views. The dialog
     * is returned so callers can store it in the dialog field.
     */
    private fun showHelpDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_wordle_example, null)
        builder.setView(dialogView)

        val color = loadCategoryColor("wordle")
        val card = dialogView.findViewById<CardView>(R.id.example_card)
        card.setCardBackgroundColor(color)

        val grid1 = dialogView.findViewById<GridWordleView>(R.id.example_grid1)
        val emptyWord = Word(0, 0, 0, "", "")
        val grid = LevelCatalog.createSampleGrid()
        grid1.setCustomGrid(arrayOf(grid[0]))

        val grid2 = dialogView.findViewById<GridWordleView>(R.id.example_grid2)
        grid2.setCustomGrid(arrayOf(grid[1]))

        val grid3 = dialogView.findViewById<GridWordleView>(R.id.example_grid3)
        grid3.setCustomGrid(arrayOf(grid[2]))

        val dialog = builder.show()
        // The dialog is created by show(), so the OK listener can only be attached after it.
        dialogView.findViewById<View>(R.id.okButton).setOnClickListener { view -> dismissDialog(dialog, view) }
        return dialog
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Any hints come back later through onReward when the rewarded ad completes.
     */
    override fun onHintWordRequested(dialog: HintDialogFragment) {
        adHelper.showRewarded(this)
        analyticsWrapper.logRewardedHintRequested()
    }

    /**
     * Each request spends one game hint; the times argument is ignored here.
     */
    override fun onRevealLetterRequested(times: Int) {
        game?.useHint()
    }

    override fun onAskFriendRequested() {}
    override fun onRevealWordRequested(times: Int) {}
    override fun onAdRequested(hintsFragment: HintDialogFragment) {}

    override fun onClearLevelClicked() {
        // Before a game exists, the literal text "null" is passed as the word.
        val word = game?.word ?: "null"
        val instance = WordEntryDialog.Companion.newWordleInstance(word)
        instance.show(supportFragmentManager, null)
        fragments.add(instance)
    }

    override fun onColorsEditorClicked(dialog: SettingsDialog) {}
    override fun onMoreSettingsClicked(dialog: SettingsDialog) {}
    override fun onHelpClicked() {}
    override fun onBackClicked() {}
    override fun onChangeBackground(dialog: SettingsDialog) {}

    // The settings panel's grid colour button opens the colour picker on this screen.
    override fun onColorSelected(dialogId: Int, color: Int) {
        // The new colour is stored first and then reapplied to the grid view.
        colorOptions.setGridBgColor(color)
        binding.gridView.applyTheme()
    }

    override fun onDialogDismissed(dialogId: Int) {}

    override fun onGameFinished(solved: Boolean) {
        binding.keyboard.setKeysEnabled(false)
        // currentRow is zero-based, so solving on the first row gives tries = 1 and unlocks the
        // lucky achievement.
        val tries = game!!.currentRow + 1

        analyticsWrapper.logWordleFinished(game!!.word, tries, game!!.hintsUsed)
        if (solved) {
            gamesHelper.onWordleSolved()
            if (tries == 1) {
                gamesHelper.unlockLuckyAchievement()
            }
        }

        // The result row is written on the schedulers from SchedulerTransformers, and the end
        // dialog shows only after the insert succeeds.
        saveSubscription = Single.fromCallable {
            db.insertWordleResult(game!!.word, tries, solved)
        }.compose(SchedulerTransformers.getSingleSchedulers())
            .subscribe { showEndDialog(solved) }
    }

    /**
     * Called after every game change; key colours come from the game's correct, misplaced and
     * wrong letter sets.
     */
    override fun onGameChanged() {
        binding.gridView.invalidate()
        game?.let {
            binding.keyboard.updateKeyColors(
                it.correctLetters,
                it.misplacedLetters,
                it.wrongLetters
            )
        }
    }

    override fun onReward(hints: Int) {
        prefs.addHints(hints)
        // The sound played depends on the hint count, offset by one.
        soundPlayer.playFeedback(hints - 1)
        App.showToast(this, getString(R.string.hints_bonus))
    }

    /**
     * Shows a toast that depends on whether hints were awarded.
     */
    fun onRewardResult(result: Boolean) {
        if (result) {
            App.showToast(this, getString(R.string.hints_awarded))
        } else {
            App.showToast(this, getString(R.string.hints_no_award))
        }
    }

    /**
     * When the interstitial from the end dialog closes, a new round begins.
     */
    override fun onAdDismissed() {
        restartGame()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_wordle, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The dialog is dismissed before destruction, and both disposables are dropped so late
     * callbacks cannot touch the views. The ad listener is removed after super.onDestroy.
     */
    override fun onDestroy() {
        dialog?.dismiss()
        dialog = null
        loadSubscription.dispose()
        saveSubscription.dispose()
        super.onDestroy()
        adHelper.removeListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuItemHelp -> {
                dialog = showHelpDialog()
            }
            R.id.menuItemSettings -> {
                showSettingsDialog()
            }
            // The commit can throw IllegalStateException once state has been saved; it is logged
            // and the stats dialog is not shown.
            R.id.menuItemStats -> try {
                val color = loadCategoryColor("wordle")
                val statsFragment = WordleStatsDialog.newInstance(color)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(statsFragment, null)
                transaction.commit()
                fragments.add(statsFragment)
            } catch (ex: IllegalStateException) {
                Timber.e(ex, "IllegalStateException")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Every tracked dialog fragment closes on pause and the list is emptied, so it only holds
     * fragments opened since the last resume.
     */
    override fun onPause() {
        super.onPause()
        adHelper.onPause(this)
        for (f in fragments) {
            f.dismiss()
        }
        fragments.clear()
    }

    /**
     * Reads the hint counter view from the menu's action view, fills in the current count and
     * makes a tap open the mini hint dialog.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menuHints)

        if (item != null) {
            menuActionView = item.actionView

            if (menuActionView != null) {
                hintCountView = menuActionView?.findViewById(R.id.count)
                hintCountView?.text = prefs.hints.toString()

                menuActionView?.setOnClickListener {
                    val color = loadCategoryColor("wordle")
                    val hintsFragment = HintDialogFragment.newMiniInstance(color)
                    supportFragmentManager.beginTransaction().add(hintsFragment, null).commit()
                    fragments.add(hintsFragment)
                    binding.gridView.invalidate()
                }
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The keep-screen-on flag is applied again on every resume, so changes made in settings take
     * effect. The help dialog shows only while gamePrefs says it is due, and it is marked as shown
     * right away.
     */
    override fun onResume() {
        super.onResume()
        if (prefs.isKeepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        binding.gridView.applyTheme()
        adHelper.onResume(this)
        if (gamePrefs.shouldShowWordleHelp()) {
            dialog = showHelpDialog()
            gamePrefs.setWordleHelpShown()
        }
    }

    /**
     * The word and the game's own state are both saved, and the restore branch in onCreate needs
     * both.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (game != null) {
            outState.putString(GAME_STATE_WORD, game!!.word)
            game!!.saveState(outState)
        }
    }

    /**
     * Hint-count updates arrive on the main thread and write into hintCountView once the menu has
     * set it.
     */
    override fun onStart() {
        super.onStart()
        hintCountSubscription = prefs.getHintsObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count -> setHintCountText(count) }
    }

    override fun onStop() {
        super.onStop()
        hintCountSubscription.dispose()
    }

    private fun setHintCountText(hints: Int) {
        if (hintCountView != null) {
            hintCountView?.text = hints.toString()
        }
    }

    private fun showSettingsDialog() {
        val color = loadCategoryColor("wordle")
        // Opens the settings dialog in the toolbar colour with the flag set to true, and tracks it
        // like the other fragments.
        val settingsFragment = SettingsDialog.newInstance(color, true)
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(settingsFragment, null)
            transaction.commit()
            fragments.add(settingsFragment)
        } catch (ex: IllegalStateException) {
            Timber.e(ex, "IllegalStateException")
        }
    }

    companion object {
        /**
         * The bundle key for the current word, read in onCreate and written in
         * onSaveInstanceState.
         */
        private const val GAME_STATE_WORD = "word"
    }
}
