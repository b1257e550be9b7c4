/*
 * Drives one crossword play screen by wiring the grid, the on-screen keyboard, the clue text and
 * the two word lists to a Game that is built once a level finishes loading. It turns grid and game
 * callbacks into UI updates, scoring, hint spending and analytics. init injects dependencies and
 * binds views. onLevelLoaded then creates the Game, binds it to the grid and fills the across and
 * down lists. Until that has run, methods that use game or level return early, do nothing or
 * throw. A short input lock after loading, released by resetInputLock, gates the first-play key
 * highlight, and hint balance and counters live in the injected settings.
 */
package com.belmelor.android.crossword.play

import adapter.WordIndex
import analytics.AnalyticsWrapper
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Game
import com.belmelor.android.crossword.core.GameListener
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.view.GridWordView
import com.belmelor.android.crossword.view.NewCustomKeyboardView
import billing.RemoteConfig
import dialogs.ClueDialog
import dialogs.HintDialogFragment
import keyboard.HintRectView
import keyboard.KeyboardListener
import app.tour.DrawerPlayController
import app.tour.WordSelectorBar
import app.crossword.ActivityUtils
import app.crossword.LanguageManager
import app.crossword.LevelCatalog
import app.crossword.LoadLevelResult
import app.crossword.PlayGamesManager
import app.crossword.SharedPrefsSettings
import app.crossword.SoundPlayer
import app.crossword.LevelLoader
import java.util.Locale
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.Random
import javax.inject.Inject
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** Base play presenter shared UI orchestration across implementations */
 abstract class PlayPresenter(
    mActivity: PlayActivity, grid: GridWordView, categoryId: String
) : GridWordView.Listener, GameListener {
    /**
     * Only the presenter can change the activity and grid references, but subclasses and callers
     * can read them.
     */
    var activity: PlayActivity = mActivity
        private set
    var gridView: GridWordView = grid
        private set
    private val categoryId: String = categoryId
    private val random = Random()

    /**
     * Starts at construction time and is reset in wordSolved. wordSelected measures idle time from
     * it to decide when to nudge the player toward hints.
     */
    private var lastSolveTime: Long = SystemClock.elapsedRealtime()
    private val screenMetrics = ActivityUtils.getDisplayMetrics(mActivity)

    // Locked cell counts of the words selected in generator levels
    private var wordCellCounts: MutableMap<Word, Int> = mutableMapOf()

    /**
     * Seeded from the preference in init and recomputed in onLevelLoaded for unsolved levels.
     * gameOver reads it to choose between adding keyboard control buttons and hiding the system
     * keyboard.
     */
    private var customKeyboardEnabled = true

    /**
     * Starts as false and emits true after a paid word-sound reveal in revealWord. Outside code
     * sees it only through getHintStateStream.
     */
    private val hintStateSubject = BehaviorSubject.createDefault(false)

    @Inject lateinit var analyticsWrapper: AnalyticsWrapper
    @Inject lateinit var soundPlayer: SoundPlayer
    @Inject lateinit var prefs: SharedPrefsSettings
    @Inject lateinit var gamesHelper: PlayGamesManager
    @Inject lateinit var remoteConfigManager: RemoteConfig

    var game: Game? = null
        private set
    private var levelData: LoadLevelResult? = null
    private var level: Level? = null

    protected var crossAdapter: WordIndex? = null
        private set
    protected var downAdapter: WordIndex? = null
        private set
    protected var crossRecycler: RecyclerView
        private set
    protected var downRecycler: RecyclerView
        private set

    /**
     * Stays null when the system service is unavailable, so key vibration silently does nothing.
     */
    private var vibrator: Vibrator? = null

    private val keyboardContainer: FrameLayout?
    private val clueView: TextView
    private val progressBar: ProgressBar
    private val keyboardView: NewCustomKeyboardView
    private val clueLanguage: String

    /**
     * True only for the "generator" category. It switches reward rules, hint analytics and the
     * locked-cell bookkeeping in cellSelected.
     */
    private val isGeneratorCategory: Boolean

    /**
     * The overlay that highlights one keyboard key during the first-play tutorial. When non-null
     * it is a child of keyboardContainer, which is why later removals can assert the container.
     */
    private var hintView: HintRectView? = null

    /**
     * Set by delayInputUnlock and cleared by resetInputLock. While true, the tutorial highlight
     * and tutor-cell advance are skipped.
     */
    private var inputLocked: Boolean = false

    /**
     * Counts word selections since the last solved word, only while the player has solved nothing.
     * It is reset on each solve and each time the hint nudge fires.
     */
    private var selectionCount: Long = 0

    companion object {
        /**
         * Picks the concrete presenter from the inflated layout: a layout containing drawer_layout
         * gets DrawerPlayController, any other gets WordSelectorBar.
         */
        fun createPresenter(
            activity: PlayActivity,
            grid: GridWordView,
            categoryId: String
        ): PlayPresenter {
            val drawer = activity.findViewById<View>(R.id.drawer_layout)
            return if (drawer != null) {
                DrawerPlayController(activity, grid, categoryId)
            } else {
                WordSelectorBar(activity, grid, categoryId)
            }
        }
    }

    /**
     * Injection has to happen first, because the rest of init already reads prefs (through
     * setupViews and the keyboard) and remoteConfigManager.
     */
    init {
        (activity.applicationContext as App).getAppComponent().injectPlayPresenter(this)

        keyboardContainer = activity.findViewById(R.id.keyboard_container)
        clueView = activity.findViewById(R.id.clue_view)
        progressBar = activity.findViewById(R.id.progress)
        keyboardView = activity.findViewById(R.id.keyboard)
        clueView.setOnClickListener { showWordInfo() }

        activity.findViewById<View>(R.id.prev_word_button).setOnClickListener {
            gridView.selectPrevWord()
        }

        activity.findViewById<View>(R.id.next_word_button).setOnClickListener {
            gridView.selectNextWord()
        }

        // The help button is optional in the layout, hence the safe call. The previous and next
        // buttons are required and would throw if absent.
        activity.findViewById<View>(R.id.help_button)?.setOnClickListener {
            onHintDialogClick()
        }

        setupViews()

        // Clue language detection
        clueLanguage = LanguageManager.getLanguage()

        remoteConfigManager.fetch()

        isGeneratorCategory = "generator" == categoryId
        customKeyboardEnabled = prefs.isCustomKeyboard

        crossRecycler = activity.findViewById(R.id.cross_recycler)
        downRecycler = activity.findViewById(R.id.down_recycler)

        // From API 31 the vibrator comes from VibratorManager's default; older versions use the
        // legacy vibrator service.
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm =
                activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager?
            vm?.defaultVibrator
        } else {
            activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        }
    }

    /**
     * Minutes are not padded and seconds always take two digits. For example, 125 seconds gives
     * "2:05".
     */
    private fun formatTime(level: Level): String {
        // Format elapsed time as m:ss
        return String.format(
            java.util.Locale.ENGLISH, "%d:%02d", level.seconds / 60, level.seconds % 60
        )
    }

    /**
     * Gives the keyboard its default size and routes its key presses. Special characters are
     * passed to the game, open settings, jump to the next level or exit, and any other character
     * is looked up in the key alphabet.
     */
    private fun setupKeyboard() {
        resizeKeyboard(3.6, 3.6)
        keyboardView.prefs = prefs
        keyboardView.listener = (object : KeyboardListener {
            override fun onKeyPressed(c: Char) {
                when (c) {
                    '_' -> {
                        game?.onKey(c)
                        gridView.invalidate()
                    }

                    '\u03e7' -> {
                        this@PlayPresenter.onRequest()
                    }

                    '\u03df' -> {
                        // Acts only when a next level exists. The activity first records its file
                        // and then runs the pending command that loads it.
                        val nextLevel = level?.getNextLevel()
                        if (nextLevel != null) {
                            activity.setNextLevel(nextLevel.getFile())
                            activity.runPendingCommand()
                        }
                    }

                    '\u03e0' -> {
                        activity.onExitClicked(null)
                    }

                    else -> {
                        // A character's position in this string becomes the grid key code as index
                        // + 101. For example, 'A' gives 101, 'Ç' gives 104 and the trailing space
                        // gives 128. Characters not in the string are ignored.
                        val keys = "ABCÇDEFGHIJKLMNOPQRSTUVWXYZ "
                        val index = keys.indexOf(c)
                        if (index >= 0) {
                            // Both the old and the new selected cell are reported to the activity,
                            // so both get redrawn. The second report is skipped when typing left
                            // the selection in place.
                            val prevCell = this@PlayPresenter.game?.getSelected()
                            this@PlayPresenter.gridView.onKey(
                                this@PlayPresenter.keyboardView, index + 101, null
                            )
                            this@PlayPresenter.moveTutorCellForward()

                            activity.onCellChanged(prevCell)
                            if (prevCell != game?.getSelected()) {
                                activity.onCellChanged(game?.getSelected())
                            }

                            // A one-shot 8 ms buzz. The VibrationEffect API is used from API 26
                            // and the plain duration call below that.
                            if (prefs.isKeyboardVibro) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator?.vibrate(VibrationEffect.createOneShot(8L, VibrationEffect.DEFAULT_AMPLITUDE))
                                } else {
                                    vibrator?.vibrate(8L)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun setupViews() {
        setupKeyboard()
        gridView.setListener(this)
    }

    /**
     * Portrait divides the longer screen side by heightFactor, landscape divides the shorter side
     * by verticalFactor. On a 1080×2400 screen, 3.6 in portrait gives 2400 / 3.6 = 666 px, and 4.0
     * in landscape gives 1080 / 4.0 = 270 px.
     */
    private fun resizeKeyboard(heightFactor: Double, verticalFactor: Double) {
        val lp = keyboardView.getLayoutParams()
        val configuration = activity.getResources().getConfiguration()
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.height = (min(
                screenMetrics.heightPixels, screenMetrics.widthPixels
            ) / verticalFactor).toInt()
        } else {
            lp.height = (max(
                screenMetrics.heightPixels, screenMetrics.widthPixels
            ) / heightFactor).toInt()
        }
        keyboardView.requestLayout()
    }

    /**
     * Shows or removes the tutorial key highlight for the selected cell. It also sets
     * gridView.inputLocked to match, so the grid refuses input while a key is highlighted.
     * Afterwards it may show the first-level tip.
     */
    private fun updateTutorialKeyHint() {
        // Only while input is unlocked and the tutorial is still running
        if (inputLocked) return
        if (!prefs.isFirstPlay && !activity.isTutorial()) return

        // A positive hintUsedCount turns the key highlight off entirely.
        if (prefs.hintUsedCount > 0) return

        val level = level ?: return

        val word = game?.getSelected()?.getWord()
        var showHint = false

        // The highlight applies only with the custom keyboard visible and a word that has an
        // active cell, and only to the word matched by isSpecialWord.
        if (keyboardView.visibility == View.VISIBLE && word != null && word.activeCell != null) {
            val wordStr = word.answer
            if (isSpecialWord(wordStr, level)) {
                val cells = word.cells
                var currentLetter: String? = null
                // Takes the answer letter at the index of the selected cell. If no cell of the
                // word is flagged selected, it falls back to the selected cell's own answer.
                for (i in cells.indices) {
                    val ci = cells[i]
                    if (ci.isSelected) {
                        currentLetter = wordStr.substring(i, i + 1)
                    }
                }

                if (currentLetter == null) {
                    currentLetter = game?.getSelected()?.answer?.toString()
                }

                var bounds = if (currentLetter != null) {
                    keyboardView.findKeyBounds(currentLetter)
                } else {
                    null
                }

                if (bounds != null) {
                    val b = bounds
                    // An all-zero rectangle is not drawn. Instead input is locked again for 300
                    // ms, and resetInputLock then reruns this method to try again.
                    if (b.left == 0 && b.right == 0 && b.top == 0 && b.bottom == 0) {
                        delayInputUnlock(300)
                    } else if (keyboardContainer != null) {
                        // The overlay is rebuilt on every call. Only the very first one, when none
                        // existed, fades in over 800 ms; replacements appear at once.
                        var firstShow = false
                        if (hintView != null) {
                            hintView!!.clearAnimation()
                            keyboardContainer.removeView(hintView)
                            hintView = null
                        } else {
                            firstShow = true
                        }

                        hintView = HintRectView(activity)
                        hintView!!.setRect(b)
                        hintView!!.y = keyboardView.top.toFloat()

                        if (firstShow) {
                            hintView!!.alpha = 0f
                            hintView!!.animate().setDuration(800).alpha(1f).start()
                        }

                        val lp = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, keyboardView.height
                        )
                        keyboardContainer.addView(hintView, lp)
                        showHint = true
                    }
                }
            }
        }

        gridView.inputLocked = showHint
        // Any case that did not show a highlight removes a leftover overlay, so a stale key is
        // never left lit.
        if (!showHint && hintView != null) {
            hintView!!.clearAnimation()
            keyboardContainer!!.removeView(hintView)
            hintView = null
        }

        if (!showHint && word != null) {
            // The tip is offered only on the first easy level or in the tutorial, while some word
            // is still unsolved, before any level was ever solved, and only if the prompt has not
            // been shown.
            if (LevelCatalog.isFirstEasyLevel(level) || activity.isTutorial()) {
                if (!level.isSolved) {
                    val hasUnsolved = level.words.any { !it.isSolved }
                    if (hasUnsolved) {
                        if (prefs.solvedCount == 0 && !prefs.isPromptHintShown) {
                            activity.showTip()
                        }
                    }
                }
            }
        }
    }


    /**
     * True only for the level whose file is "1" and the answer "VACA", compared without case. The
     * tutorial highlight and tutor advance act only on that word.
     */
    private fun isSpecialWord(wordStr: String, level: Level): Boolean {
        return "1" == level.getFile() && "VACA".equals(
            wordStr, ignoreCase = true
        )
    }

    /**
     * Builds the text for the solved dialog and passes it along with stars, the bonus and the next
     * level's file, if any. The tutorial and first easy level get a short trial text, and other
     * levels get the short or long score text depending on remote config.
     */
    private fun showResultMessage(
        level: Level, justSolved: Boolean, bonus: Int, score: Int
    ) {
        // The star rating is derived from the score and the level's word count; the same value
        // goes to the dialog whichever text is chosen.
        val result = LevelLoader.starsForScore(score, level.words.size)
        val hintUsed = level.hintUsed
        var message: String
        if (!LevelCatalog.isFirstEasyLevel(level) && !activity.isTutorial()) {
            if (remoteConfigManager.isShortScore) {
                val builder = StringBuilder()
                builder.append(
                    java.lang.String.format(
                        activity.getString(R.string.score_short),
                        this.formatTime(level),
                        hintUsed,
                    ),
                )
                // The bonus line is appended only for a positive reward, so replays and zero
                // rewards show none.
                if (bonus > 0) {
                    builder.append(
                        java.lang.String.format(
                            activity.getString(R.string.score_short_bonus), bonus
                        )
                    )
                }

                val dbCategory = LevelCatalog.findCategory(this.categoryId)
                // levelData is set in onLevelLoaded, so this must not run before a level has loaded.
                val levelInfo = levelData!!
                val levelNumber = levelInfo.solvedLevels
                // Progress such as solvedLevels of savedLevelsCount is shown only for catalog
                // categories, excluding "online" and "oneword".
                if (dbCategory != null && !"online".equals(categoryId, ignoreCase = true) && !"oneword".equals(
                        categoryId, ignoreCase = true
                    )
                ) {
                    builder.append(
                        java.lang.String.format(
                            activity.getString(R.string.score_short_progress),
                            levelNumber,
                            dbCategory.savedLevelsCount
                        )
                    )
                }
                message = builder.toString()
            } else {
                // The long form shows time, word count and hints used. It includes the bonus only
                // when it is positive, with the score at the end.
                val wordCount = level.words.size
                message = if (bonus > 0) {
                    java.lang.String.format(
                        activity.getString(R.string.score_text),
                        this.formatTime(level),
                        wordCount,
                        hintUsed,
                        bonus,
                        score
                    )
                } else {
                    java.lang.String.format(
                        activity.getString(R.string.score_text_no_bonus),
                        this.formatTime(level),
                        wordCount,
                        hintUsed,
                        score
                    )
                }
            }
        } else {
            // Tutorial and first-easy-level results show only the time and the word count, without
            // score or hints.
            message = activity.getString(
                R.string.trial_score_text,
                this.formatTime(level),
                level.words.size
            )
        }

        activity.showSolvedDialog(
            message, justSolved, bonus, result, level.getNextLevel()?.getFile(),
            level.fullName
        )
    }

    /**
     * Opens the clue dialog for the selected word. Any dialog already shown under the same tag is
     * dismissed first, so only one stays open.
     */
    private fun showWordInfo() {
        val cell = game?.getSelected()
        val wordInfo = cell?.word

        if (wordInfo != null) {
            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag("WordInfoFragment") as ClueDialog?
            fragment?.dismiss()

            // An exception while building or showing the dialog is caught and dropped, so the tap
            // then simply has no effect.
            try {
                val isGenerator = "generator" == categoryId
                val answer = wordInfo.answer
                val clue = wordInfo.getClue(clueLanguage)
                val infoFragment =
                    ClueDialog.newInstance(
                        answer,
                        clue, isGenerator
                    )
                infoFragment.show(fragmentManager, "WordInfoFragment")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Hiding the keyboard also hides the tutorial overlay, which would otherwise float over empty
     * space.
     */
    private fun setKeyboardVisible(visible: Boolean) {
        if (visible) {
            keyboardView.setVisibility(View.VISIBLE)
        } else {
            keyboardView.setVisibility(View.GONE)

            if (hintView != null) {
                hintView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Asks the game to reveal a letter of the selected word for fee hints, and charges the balance
     * only if game.hint succeeds. The tutorial counter is raised before the attempt, so even a
     * failed hint ends the key highlight.
     */
    fun hintLetter(fee: Int) {
        if (game == null) return

        this.prefs.incrementHintUsedCount()

        val cell = game!!.getSelected()
        val word = cell?.getWord()
        if (game!!.hint(true, fee)) {
            this.prefs.addHints(-fee)
            if (word != null) {
                val answer = word.getAnswer()
                val hintLetters = level?.getHintLetter()
                hintLetters?.add(answer)

                // Outside the generator category, hint analytics are sent only for the level named
                // "1". In the generator category every hint is logged.
                if (!isGeneratorCategory) {
                    val levelName = level?.getName()
                    if ("1" == levelName) {
                        this.analyticsWrapper.logHint(fee, word, level)
                    }
                } else {
                    analyticsWrapper.logHint(fee, word, level)
                }
            }

            // Logged each time a paid hint leaves the balance at exactly zero.
            if (this.prefs.hints == 0) {
                analyticsWrapper.logNoHints(level)
            }

            activity.onCellSelected(game?.getSelected())
            gridView.invalidate()
        }

        checkSolverAchievement()
    }

    /**
     * Unlocks the achievement once at least 100 levels are counted as solved. It runs after every
     * hint attempt, whether or not the hint succeeded.
     */
    private fun checkSolverAchievement() {
        if (prefs.solvedCount >= 100) {
            gamesHelper.unlockSolverAchievement(activity)
        }
    }

    /**
     * Generator levels of difficulty 0 to 2 earn difficulty × 2 plus (rows − 3) / 3; for example,
     * difficulty 2 with 9 rows gives 4 + 2 = 6. Other levels start from the remote reward and are
     * scaled up by the category multiplier, so 5 × 1.5 = 7.5 rounds to 8. Reward modes 1 and 2
     * then adjust for heavy hint use.
     */
    private fun computeReward(level: Level): Int {
        var reward = remoteConfigManager.levelReward
        val extra: Int
        if (isGeneratorCategory && level.difficulty < 3 && level.difficulty >= 0) {
            reward = level.difficulty * 2
            extra = (level.rows - 3) / 3
        } else {
            // A remote reward of zero or less is returned unchanged, with no multiplier or mode
            // adjustment.
            if (reward <= 0) {
                return reward
            }
            val category = LevelCatalog.findCategory(level.category)
            if (category != null) {
                reward = ceil(reward.toDouble() * category.rewardMultiplier).toInt()
            }
            val rewardMode = remoteConfigManager.rewardMode
            val hintUsed = level.hintUsed
            // In mode 1, hint use of at least three times the reward replaces the reward with half
            // the hints used. For example, reward 8 and 30 hints gives 15.
            if (rewardMode == 1L) {
                if (hintUsed >= reward * 3) {
                    reward = hintUsed / 2
                }
                return reward
            }
            // In mode 2, hint use above twice the reward adds a random extra in [0, hintUsed / 2).
            // For example, reward 8 and 20 hints adds 0 to 9. The bound is at least 1 here,
            // because the reward is positive and hintUsed exceeds twice it.
            if (rewardMode != 2L || hintUsed <= reward * 2) {
                return reward
            }
            extra = random.nextInt(hintUsed / 2)
        }
        return reward + extra
    }

    /**
     * The score is 100 per word, minus one per elapsed second and 100 per hint used, with a floor
     * of 10 per word. With 10 words, 120 seconds and 2 hints the score is 1000 − 120 − 200 = 680.
     * With 1000 seconds instead, −200 is lifted to 100.
     */
    private fun computeScore(level: Level): Int {
        val wordCount = level.wordsCross.size + level.wordsDown.size
        val maxScore = wordCount * 100
        val score = max(
            wordCount * 10,
            min(maxScore, maxScore - level.seconds - level.hintUsed * 100)
        )
        Timber.d("score: %s, file %s", score, level.file)
        return score
    }

    /**
     * A hint is refused when no level is loaded or the level is solved. It is also refused, with a
     * toast, when no word is selected or the selected word is already solved. This relies on game
     * being set whenever level is, since both are assigned in onLevelLoaded.
     */
    private fun isHintAllowed(): Boolean {
        val level = this.level ?: return false
        if (level.isSolved) {
            return false
        }
        val word = game!!.getSelected()?.getWord()
        if (word != null && !word.isSolved) {
            return true
        }
        App.showToast(activity, activity.getString(R.string.choose_unsolved_word))
        return false
    }

    /**
     * During the first-play tutorial, advances the game's tutor cell once the player has typed the
     * correct letter into the last unlocked cell of the special word. The gates are the same as in
     * updateTutorialKeyHint.
     */
    private fun moveTutorCellForward() {
        // Skip if input locked
        if (inputLocked) return
        if (!prefs.isFirstPlay && !activity.isTutorial()) return
        if (prefs.hintUsedCount > 0) return
        if (level == null) return
        if (keyboardView.visibility != View.VISIBLE) return

        val word = game?.getSelected()?.getWord() ?: return
        val currentSelected = game?.getSelected() ?: return

        val wordStr = word.answer
        if (isSpecialWord(wordStr, level!!)) {
            var lastFreeCell: Cell? = null
            val cells = word.cells
            // The scan runs from the end of the word, so the last unlocked cell is found, not the
            // first.
            for (i in cells.indices.reversed()) {
                val c = cells[i]
                if (!c.locked) {
                    lastFreeCell = c
                    break
                }
            }

            if (lastFreeCell === currentSelected) {
                val currentLetter = currentSelected.letter
                val currentAnswer = currentSelected.answer
                if (currentLetter != null && currentLetter == currentAnswer) {
                    game!!.moveCurrentTutorCellForward()
                    gridView.invalidate()
                }
            }
        }
    }

    /**
     * Remembers an unsolved level as the one to resume in its category. The base version always
     * returns false.
     */
    open fun handleBackPressed(): Boolean {
        val level = this.level ?: return false
        if (!level.isSolved) {
            prefs.setLastLevel(level.category, level.file)
        }
        return false
    }

    /**
     * Opens the hint dialog only when isHintAllowed passes, but ends the tutorial on every click.
     */
    fun onHintDialogClick() {
        if (isHintAllowed()) {
            val tutorial = LevelCatalog.isFirstEasyLevel(level) || activity.isTutorial()

            val levelTypeColor = activity.getLevelTypeColor()
            val dialog = HintDialogFragment.newInstance(
                false,
                levelTypeColor,
                tutorial
            )
            val fragmentManager = activity.supportFragmentManager
            // The dialog is added without a tag, so repeated clicks can stack several instances.
            fragmentManager.beginTransaction().add(dialog, null).commit()
        }
        activity.endTutorial()
    }

    override fun onRequest() {
        activity.showSettingsDialog()
    }

    fun stopSound() {
        soundPlayer.release()
    }

    /**
     * Restarts the tutorial tips and records that they were requested.
     */
    fun onReset() {
        activity.startTutorial()

        analyticsWrapper.logTutorialTips()
    }

    /**
     * Publishes whether the grid is free of wrong letters, which checkWords relies on, and
     * refreshes the tutorial highlight. In the generator category it also stores how many of the
     * word's cells are locked.
     */
    override fun cellSelected(cell: Cell) {
        cell.word.answer
        checkStateSubject.onNext(game?.hasWrongLetters() != true)
        updateTutorialKeyHint()
        if (isGeneratorCategory) {
            val word = cell.word
            val lockedCells = ArrayList<Cell>()
            for (c in word.cells) {
                if (c.locked) {
                    lockedCells.add(c)
                }
            }
            wordCellCounts[word] = lockedCells.size
        }
    }

    /**
     * Stops the clock and saves progress before any scoring, so the stored state reflects the
     * finished level. It then updates counters, the keyboard, analytics and the leaderboard, and
     * shows the result dialog with a win sound.
     */
    override fun gameOver(level: Level) {
        game?.stopTime()
        activity.saveProgress()
        activity.endTutorial()

        activity.onCellSelected(game?.getSelected())

        val scoreFromLevel = level.oldScore
        // A reward is computed only when the level had no positive earlier score. Otherwise the
        // bonus is 0, so replays earn nothing.
        val rewardValue = if ((scoreFromLevel <= 0) and !"br".equals("engWords", ignoreCase = true))
            computeReward(level) else 0

        prefs.setSolveLastTime(System.currentTimeMillis())
        prefs.addSolvedCount(1)
        prefs.onLevelCompleted()

        // The custom keyboard gains control buttons, including the next-level one when a next
        // level exists. The system keyboard is simply hidden.
        if (customKeyboardEnabled) {
            val nextLevel = level.nextLevel
            keyboardView.addControlButtons(nextLevel != null)
        } else {
            ActivityUtils.hideKeyboard(activity)
        }

        analyticsWrapper.logLevelSolved(level, this.categoryId, prefs.hints)
        val scoreValue = computeScore(level)
        gamesHelper.submitLevelScore(level, scoreValue.toLong())
        showResultMessage(level, true, rewardValue, scoreValue)
        soundPlayer.playResult(remoteConfigManager.winSound)
    }

    /**
     * Must run before most other methods, because it sets levelData, level and game. An already
     * solved level shows its old result straight away, while an unsolved one sets up a keyboard
     * and starts the timer.
     */
    open fun onLevelLoaded(result: LoadLevelResult) {
        levelData = result
        level = result.level

        progressBar.visibility = View.GONE
        if (result.level.isSolved) {
            showResultMessage(level!!, false, 0, level!!.oldScore)
            if (prefs.isCustomKeyboard) {
                keyboardView.addControlButtons(result.level.nextLevel != null)
            } else {
                setKeyboardVisible(false)
            }
        } else {
            // The custom keyboard is used when preferred or when the level or its first word
            // defines keys. Reading getWords()[0] requires the level to have at least one word.
            customKeyboardEnabled = prefs.isCustomKeyboard || ActivityUtils.isNotEmpty(level!!.keyboard) ||
                ActivityUtils.isNotEmpty(level!!.getWords()[0].keys)

            if (customKeyboardEnabled) {
                setKeyboardVisible(true)
                // The level-wide keyboard is loaded unless per-word keyboards are enabled and the
                // first word has keys; in that case wordSelected installs each word's keys. A
                // level-specific keyboard also gets a smaller size.
                if (!remoteConfigManager.isWordKeyboardEnabled || ActivityUtils.isEmpty(level!!.getWords()[0].keys)) {
                    keyboardView.initKeyboard(level!!.keyboard)
                    if (ActivityUtils.isNotEmpty(level!!.keyboard)) {
                        resizeKeyboard(4.4, 4.0)
                    }
                }
            } else {
                setKeyboardVisible(false)

                // Without the custom keyboard, the grid takes focus so the system keyboard can
                // type into it.
                gridView.isFocusableInTouchMode = true
                gridView.isFocusable = true
                ActivityUtils.showKeyboard(gridView)
            }
        }

        val newGame = Game(result.level, prefs, this, soundPlayer)
        game = newGame
        gridView.bindGame(level, newGame)

        if (!result.level.isSolved) {
            game!!.startTime()
        }

        // Input stays locked for one second after loading. resetInputLock then runs the first
        // tutorial highlight check.
        delayInputUnlock(1000)
        populateWordLists(level!!)
    }

    /**
     * Copies the level's word lists so the inserted header rows do not change the level. Because
     * each header sits at position 0, every real word appears one position lower in its list.
     */
    open fun populateWordLists(level: Level) {
        val wordsCross = ArrayList(level.getWordsCross())
        val wordsDown = ArrayList(level.getWordsDown())

        // Cross (across) words list
        wordsCross.add(
            0, Word(
                0, 0, 0, null, activity.getString(R.string.cross_header)
            )
        )
        val cross = WordIndex(activity, wordsCross, clueLanguage)
        crossAdapter = cross
        setupRecycler(crossRecycler, cross)

        // Down words list
        wordsDown.add(
            0, Word(
                0, 0, 1, null, activity.getString(R.string.down_header)
            )
        )
        val down = WordIndex(activity, wordsDown, clueLanguage)
        downAdapter = down
        setupRecycler(downRecycler, down)
    }

    fun selectNextCell() {
        game?.selectNext()
        gridView.invalidate()
    }

    fun selectPrevCell() {
        game?.selectPrev()
        gridView.invalidate()
    }

    fun selectWord(word: Word) {
        game?.selectWord(word)
    }

    /**
     * Plays the selected word's sound as a paid hint. Replays for words already revealed or solved
     * are free, and the fee is charged only if the sound actually started. It requires a loaded
     * game with a selected cell.
     */
    fun revealWord() {
        val soundHintCost = remoteConfigManager.soundHintCost

        val word = game!!.getSelected()!!.getWord() ?: return

        // Already revealed or solved: play it again without charging
        if (word.sound || word.isSolved) {
            playCurrentWordSound()
            return
        }

        // With too few hints, only a toast is shown and nothing is charged or marked.
        if (prefs.hints >= soundHintCost) {
            if (playCurrentWordSound()) {
                prefs.addHints(-soundHintCost)
                level?.onHint(soundHintCost)
                word.sound = true
                analyticsWrapper.logHint(soundHintCost, word, level)
                if (prefs.hints == 0) {
                    analyticsWrapper.logNoHints(level)
                }
                hintStateSubject.onNext(true)
            }
        } else {
            Toast.makeText(activity, R.string.err_no_hint, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns false when no word is selected, otherwise whatever playMusic returns for the
     * lower-cased answer.
     */
    private fun playCurrentWordSound(): Boolean {
        return (game!!.getSelected()?.word?.let {
            soundPlayer
                .playMusic(it.answer.lowercase(Locale.ROOT))
        } ?: false)
    }

    /**
     * Redraws after display changes and re-measures keyboard text, for example after a font
     * setting changes.
     */
    fun refreshBoard() {
        gridView.invalidate()
        game?.refreshGrid()
        keyboardView.updateTextSizes()
    }

    /**
     * Reveals the whole selected word for fee hints, with the same counting, charging and
     * analytics rules as hintLetter. It returns before any of that when no word is selected.
     */
    fun hintWord(fee: Int) {
        if (game == null) return

        this.prefs.incrementHintUsedCount()

        val cell = game!!.getSelected()
        val word = cell?.getWord() ?: return
        if (game!!.hint(false, fee)) {
            this.prefs.addHints(-fee)
            val answer = word.getAnswer()
            val hintWords = level?.getHintWord()
            hintWords?.add(answer)
            if (!isGeneratorCategory) {
                val levelName = level?.getName()
                if ("1" == levelName) {
                    this.analyticsWrapper.logHint(fee, word, level)
                }
            } else {
                analyticsWrapper.logHint(fee, word, level)
            }

            if (this.prefs.hints == 0) {
                analyticsWrapper.logNoHints(level)
            }

            gridView.invalidate()
        }

        checkSolverAchievement()
    }

    /**
     * hide() exposes the subject only as an Observable, so callers can subscribe but not emit.
     */
    fun getHintStateStream(): Observable<Boolean> {
        return hintStateSubject.hide()
    }

    // True while the grid holds no wrong letter; checking then asks no confirmation.
    private val checkStateSubject = BehaviorSubject.createDefault(true)

    /**
     * Gives callers the subject itself, so they can read its current value as well as subscribe.
     */
    fun checkState(): BehaviorSubject<Boolean> = checkStateSubject

    /**
     * Marks the wrong letters; the check costs remoteConfig's penalty when there are any.
     */
    fun checkWords() {
        val game = game ?: return
        if (game.hasWrongLetters()) {
            // The penalty is capped at the current balance. With 3 hints and a penalty of 5, only
            // 3 are taken, so the balance cannot go negative here.
            prefs.addHints(-min(prefs.hints, remoteConfigManager.checkPenalty()))
        }
        game.checkWords()
        gridView.invalidate()
    }

    fun undo() {
        game?.undo()
        gridView.invalidate()
    }

    fun redo() {
        game?.redo()
        gridView.invalidate()
    }

    fun clearGrid() {
        game?.clearGrid()
        gridView.invalidate()
    }

    fun getCurrentWord(): Word? {
        return game?.getSelected()?.getWord()
    }

    /**
     * Each call posts its own reset, so with overlapping calls the earliest timer clears the lock.
     * It requires the layout to contain keyboard_container.
     */
    fun delayInputUnlock(delayMs: Int) {
        if ("engWords".equals("br", ignoreCase = true)) {
            return
        }
        inputLocked = true
        keyboardContainer!!.postDelayed({ resetInputLock() }, delayMs.toLong())
    }

    /**
     * A replayed level that is already solved takes one off the solved count. gameOver adds one
     * back when it is solved again, so the total does not grow from replays.
     */
    fun onLevelStarted(level: Level) {
        gamesHelper.loadLevel(level.fullName)
        if (level.isSolved) {
            prefs.addSolvedCount(-1)
        }
    }

    /**
     * Updates the clue, installs the word's own keys when enabled, and scrolls whichever list
     * holds the word. It may also nudge a player who has not solved anything yet toward hints.
     */
    override fun wordSelected(word: Word) {
        // Update the clue text
        val clue = word.getClue(clueLanguage)
        // In large-font mode the clue is upper-cased and must be non-null; otherwise a null clue
        // is shown as is.
        clueView.text = if (prefs.isLargeFont) clue!!.uppercase(Locale.ROOT) else clue

        val keys = word.keys

        if (remoteConfigManager.isWordKeyboardEnabled && ActivityUtils.isNotEmpty(keys)) {
            if ("easiest" != level?.getCategory() && remoteConfigManager.isKeyboardChangeAnimated) {
                keyboardView.setCustomKeyboard(keys!!)
            } else {
                keyboardView.setCustomKeyboard(keys!!)
            }
        }

        // Scroll word lists to the selected word
        val crossAdapter = crossAdapter ?: return

        // The across list is searched first and the down list only on a miss, so a word in neither
        // list scrolls nothing.
        val crossPos = crossAdapter.items.indexOf(word)
        if (crossPos != -1) {
            crossRecycler.scrollToPosition(crossPos)
        } else {
            val downPos = downAdapter!!.items.indexOf(word)
            if (downPos != -1) {
                downRecycler.scrollToPosition(downPos)
            }
        }

        // Both lists are rebound in full so their highlighted rows follow the new selection.
        this.crossAdapter?.notifyDataSetChanged()
        downAdapter?.notifyDataSetChanged()

        // Show the hint overlay after many selections or a long time without a solved word
        if (prefs.solvedCount < 1) {
            selectionCount++
            val elapsedSinceLastSolve = SystemClock.elapsedRealtime() - lastSolveTime
            // With no level loaded, 10 is assumed as the number of unsolved words.
            val totalWords = level?.getWords()?.count { !it.isSolved } ?: 10

            // The nudge fires after more than twice as many selections as unsolved words, or after
            // 200,000 ms without a solve. With 6 unsolved words, it fires on the 13th selection.
            if (selectionCount > 2 * totalWords || elapsedSinceLastSolve >= 200000L) {
                activity.blinkHintButton()
                if (!prefs.isPromptHintShown) {
                    activity.showTip()
                }
                selectionCount = 0
            }
        }

        activity.onWordSelected(word)
    }

    /**
     * Refreshes the word's row in both lists, which requires them to be populated. It also
     * restarts the idle timer and selection count used by wordSelected.
     */
    override fun wordSolved(word: Word, hasMore: Boolean) {
        downAdapter!!.updateWord(word)
        crossAdapter!!.updateWord(word)
        activity.onCellSelected(game?.getSelected())

        val level = level

        if (!hasMore && !isGeneratorCategory && (level == null || level.oldScore < 0)) {
            prefs.addHints(0)
        }

        lastSolveTime = SystemClock.elapsedRealtime()
        selectionCount = 0
    }

    /**
     * Runs from the delayed post in delayInputUnlock. It clears the lock and immediately
     * re-evaluates the tutorial highlight.
     */
    private fun resetInputLock() {
        inputLocked = false
        updateTutorialKeyHint()
    }

    /**
     * Each call installs a fresh LinearLayoutManager and adapter and halts any scroll still
     * running.
     */
    private fun setupRecycler(rv: RecyclerView, adapter: WordIndex) {
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        rv.stopScroll()
    }
}
