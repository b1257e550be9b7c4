/*
 * Lets the user pick a board size and either a clue set or a difficulty, builds a new crossword in
 * the background and opens it in PlayActivity. Each resume disables both buttons and loads,
 * through createStatsSource, the player's stats and the info of the last generated level. updateUi
 * then fills the clue-set spinner from categories counted as completed and re-enables the buttons.
 * Generation runs generateLevel inside a Single, and LevelGenerationCallback opens the result and
 * logs it. Spinner choices are saved to prefs in onPause and restored in updateUi.
 */
package com.belmelor.android.crossword.generator

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsWrapper
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.play.PlayActivity
import billing.RemoteConfig
import app.crossword.GamePreferences
import app.crossword.LevelCatalog
import app.crossword.LevelLoader
import app.crossword.LevelStorage
import app.crossword.SchedulerTransformers
import app.crossword.SharedPrefsSettings
import app.crossword.StatsData
import app.crossword.ViewAnimations
import crossword.generator.CrosswordGenerator
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject
import layout.GeneratorBinding
import logging.DebugLog
import app.crossword.ui.BaseActivity

class GeneratorActivity : BaseActivity() {

    /**
     * These injected fields are set by injectGeneratorActivity in onCreate and are read from
     * background callables as well as the UI.
     */
    @Inject
    lateinit var db: CrossDatabase

    @Inject
    lateinit var prefs: SharedPrefsSettings

    @Inject
    lateinit var gamePrefs: GamePreferences

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Stays null until loadStats succeeds; generateFromSelection returns early while it is null.
     */
    private var stats: StatsData? = null
    /**
     * Info on the previously generated level; the continue button and preview are shown only when
     * it is non-null and unsolved.
     */
    private var levelInfo: LevelInfo? = null

    private lateinit var binding: GeneratorBinding

    /**
     * Prepended to the clue-set list only when there is a real choice; generateFromSelection
     * compares the selected text against it.
     */
    private val allCategoryLabel = "All"

    /**
     * Start as empty disposables so onDestroy can dispose them even when no load or generation has
     * begun.
     */
    private var loadDisposable: Disposable = Disposables.empty()
    private var generateDisposable: Disposable = Disposables.empty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GeneratorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val app = applicationContext as App
        // Injection must come before updateUi at the end of onCreate, which reads prefs.
        app.appComponent.injectGeneratorActivity(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Enable the Up button
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        setTitle(R.string.generator_title)

        with(binding.spinnerSize) {
            val adapter = ArrayAdapter.createFromResource(
                this@GeneratorActivity,
                R.array.generator_sizes,
                android.R.layout.simple_spinner_item
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            setAdapter(adapter)
            // Default position only; updateUi later selects the position saved in prefs.
            setSelection(2)
        }
        val spinnerDifficulty = binding.spinnerDifficulty
        run {
            val difficulty = ArrayAdapter.createFromResource(
                this,
                R.array.generator_difficulty_levels,
                android.R.layout.simple_spinner_item
            )
            difficulty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerDifficulty.adapter = difficulty
            spinnerDifficulty.setSelection(difficulty.count - 1)
            // Clamps the saved difficulty position to the adapter, e.g. 3 entries and a saved 5
            // become 2, so updateUi never selects past the end.
            val selectedPos = prefs.getGenSpDf()
            if (selectedPos > difficulty.count - 1) {
                prefs.setGenSpDf(difficulty.count - 1)
            }
        }
        binding.generateButton.setOnClickListener { generateFromSelection() }
        binding.continueButton.setOnClickListener {
            levelInfo?.let { level ->
                startActivity(
                    PlayActivity.newIntent(
                        this,
                        "generator",
                        level.file,
                        false
                    )
                )
            }
        }
        // At this point stats is null, so the clue-set spinner is not filled yet; onResume starts
        // the load that fills it.
        updateUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        loadDisposable.dispose()
        generateDisposable.dispose()
    }

    override fun onPause() {
        super.onPause()
        (binding.spinnerClueSet.selectedItem as? String)?.let {
            prefs.setGenSpCat(it)
        }
        prefs.setGenSpSiz(binding.spinnerSize.selectedItemPosition)
        prefs.setGenSpDf(binding.spinnerDifficulty.selectedItemPosition)
    }

    override fun onResume() {
        super.onResume()
        // Both buttons stay disabled until a successful stats load reaches updateUi, which enables
        // them again.
        binding.generateButton.isEnabled = false
        binding.continueButton.isEnabled = false
        loadStats()
    }

    private fun loadStats() {
        ViewAnimations.setVisible(binding.progress, true)
        // The pair holds the stats and the level info, which may be null.
        loadDisposable = Single
            .fromCallable { createStatsSource(this) }
            .compose(SchedulerTransformers.getSingleSchedulers())
            .subscribe({ result ->
                stats = result.first
                levelInfo = result.second
                updateUi()
            }, { e ->
                DebugLog.error(e, "load stats")
                ViewAnimations.setVisible(binding.progress, false)
            })
    }

    /**
     * level is the difficulty spinner position; startTime feeds the duration sent to analytics.
     */
    private fun startGeneration(size: Int, categories: List<DbCategory>, level: Int) {
        val context = applicationContext
        val startTime = System.currentTimeMillis()
        ViewAnimations.setVisible(binding.progress, true)
        binding.generateButton.isEnabled = false
        generateDisposable = Single
            .defer { createGenerationSource(this, context, size, categories, level) }
            .compose(SchedulerTransformers.getSingleSchedulers())
            .subscribe(
                LevelGenerationCallback(context, this, size, startTime, categories)::invoke,
                { e ->
                    DebugLog.error(e)
                    Toast.makeText(this, R.string.generation_failed, Toast.LENGTH_SHORT).show()
                    val endTime = System.currentTimeMillis()
                    ViewAnimations.setVisible(binding.progress, false)
                    // Integer division gives whole seconds, e.g. 2500 ms becomes "2".
                    val failureTime = ((endTime - startTime) / 1000).toString()
                    analyticsWrapper.logFailure("failed", failureTime)
                    binding.generateButton.isEnabled = true
                }
            )
    }

    /**
     * A category counts as completed when its solved count is at least 95% of its saved levels,
     * e.g. 40 levels need 38 solved; a missing entry counts as 0, so a category with 0 saved
     * levels always qualifies.
     */
    private fun filterCompletedCategories(stats: StatsData): MutableList<DbCategory> {
        val completed: MutableList<DbCategory> = ArrayList()
        for (category in LevelCatalog.buildCategories(gamePrefs)) {
            val solved = stats.catStats[category.id] ?: 0
            if (solved >= category.savedLevelsCount * 0.95) {
                completed.add(category)
            }
        }
        return completed
    }

    /**
     * Turns the clue-set choice into categories: "All" gives every completed category plus the
     * default one, the default label gives only the default one, and a real category name gives
     * just that category. No selection leaves an empty list.
     */
    private fun generateFromSelection() {
        val stats: StatsData = stats ?: return
        val categories = LevelCatalog.buildCategories(gamePrefs)
        val category = binding.spinnerClueSet.selectedItem as? String
        var cats: MutableList<DbCategory> = ArrayList()
        if (category != null) {
            val otherCatId = ClueImporter.defaultCategory
            if (category == allCategoryLabel) {
                cats = filterCompletedCategories(stats)
                cats.add(DbCategory(otherCatId, "", 0, false))
            } else if (category == otherCatId) {
                cats.add(DbCategory(otherCatId, "", 0, false))
            }
            // This name match runs after the branches above and replaces their result when a
            // category name matches.
            val cat = categories.firstOrNull { it.name == category }
            if (cat != null) {
                cats = ArrayList(listOf(cat))
            }
        }
        val sizes = resources.getStringArray(R.array.generator_sizes)
        val selectedPos = binding.spinnerSize.selectedItemPosition
        val size = if (selectedPos in sizes.indices) {
            // The size is the text before "x", e.g. "15x15" gives 15; an out-of-range position
            // falls back to 13.
            sizes[selectedPos].split("x").toTypedArray()[0].toInt()
        } else {
            13
        }
        if (size > 0) {
            startGeneration(size, cats, binding.spinnerDifficulty.selectedItemPosition)
        }
    }

    private fun updateUi() {
        if (SharedPrefsSettings.getThemeStatic() == 1) {
            binding.mainLayout.setBackgroundColor(Color.GRAY)
        }
        // The extra, true by default, shows either the clue-set controls or the difficulty
        // controls, never both.
        val byCategories = intent.getBooleanExtra("BY_CATEGORIES", true)
        val stats = stats
        ViewAnimations.setVisible(binding.progress, false)
        ViewAnimations.setVisible(binding.lblClues, byCategories)
        ViewAnimations.setVisible(binding.spinnerClueSet, byCategories)
        ViewAnimations.setVisible(binding.lblDifficulty, !byCategories)
        ViewAnimations.setVisible(binding.spinnerDifficulty, !byCategories)

        if (stats != null && byCategories) {
            // The default category is always added, so fewer than two names means it is the only
            // choice and the spinner is hidden while still holding it as the selection.
            val completedCats = filterCompletedCategories(stats)
                .map { it.name }
                .toMutableList()
            completedCats.add(ClueImporter.defaultCategory)
            if (completedCats.size < 2) {
                binding.spinnerClueSet.visibility = View.GONE
                binding.lblClues.visibility = View.GONE
            } else {
                binding.spinnerClueSet.visibility = View.VISIBLE
                binding.lblClues.visibility = View.VISIBLE
                completedCats.add(0, allCategoryLabel)
            }
            val clueSetAdapter = ArrayAdapter(
                this@GeneratorActivity,
                android.R.layout.simple_spinner_item,
                completedCats
            )
            clueSetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            binding.spinnerClueSet.adapter = clueSetAdapter
            // Restores the saved clue set by name; an unknown name leaves the first entry
            // selected.
            val pos = completedCats.indexOf(prefs.getGenSpCat())
            if (pos >= 0) {
                binding.spinnerClueSet.setSelection(pos)
            }
        }
        binding.spinnerSize.setSelection(prefs.getGenSpSiz())
        binding.spinnerDifficulty.setSelection(prefs.getGenSpDf())
        // Continue is offered only for a previous level that exists and is not solved.
        binding.continueButton.isEnabled = levelInfo != null && !levelInfo!!.isSolved
        binding.generateButton.isEnabled = true
        // Load level image
        binding.lvlImageContinue.reset()
        binding.lvlImageContinue.setLevel(levelInfo)
        ViewAnimations.setVisible(
            binding.lvlImageContinue, levelInfo != null && !levelInfo!!.isSolved
        )
    }

    /**
     * Passed to subscribe as a function; it drives the activity's views and prefs when a result
     * arrives.
     */
    private class LevelGenerationCallback(
        private val context: Context,
        private val activity: GeneratorActivity,
        private val size: Int,
        private val startTime: Long,
        private val categories: List<DbCategory>
    ) : (LevelData?) -> Unit {

        override fun invoke(data: LevelData?) {
            val endTime = System.currentTimeMillis()
            // A null result is handled like a failure: toast plus failure analytics.
            if (data != null) {
                val intent = PlayActivity.newIntent(
                    context, "generator", data.file, false
                )
                activity.startActivity(intent)
                activity.analyticsWrapper.logGeneration(
                    size,
                    ((endTime - startTime) / 1000).toString(),
                    categories.joinToString(transform = CategoryIdSelector),
                    data.difficulty ?: 0
                )
                // add hints count
                val lastFwd = activity.prefs.getLastForward()
                val levelName = Level.getFullName("generator", data.file)
                if (lastFwd != null && lastFwd.first == levelName && lastFwd.second > 0) {
                    activity.prefs.addHintsCount(lastFwd.second, false)
                    activity.prefs.setLastForward(null, 0)
                }
            } else {
                App.showToast(activity, activity.getString(R.string.generation_failed))
                val failureTime = ((endTime - startTime) / 1000).toString()
                activity.analyticsWrapper.logFailure("failed", failureTime)
            }
            // Both branches hide the progress and re-enable generation.
            ViewAnimations.setVisible(activity.binding.progress, false)
            activity.binding.generateButton.isEnabled = true
        }

        /**
         * Maps each category to its id so the analytics string is a comma-joined id list.
         */
        object CategoryIdSelector : (DbCategory) -> CharSequence {
            override fun invoke(category: DbCategory): CharSequence {
                return category.id
            }
        }
    }

    companion object {
        /**
         * Runs inside the generation Single: outdated clues are removed first, then the grid is
         * built. Only levels below 3 get keys filled, difficulty stored and the file saved; a
         * failed save throws, which reaches the error handler in startGeneration. Other levels
         * come back unsaved with difficulty unset, so analytics logs 0 for them.
         */
        private fun generateLevel(
            activity: GeneratorActivity,
            context: Context,
            size: Int,
            categories: List<DbCategory>, level: Int
        ): LevelData {
            ClueImporter.removeOutdatedClues(activity.remoteConfig, activity.prefs, activity.db)
            val data: LevelData = CrosswordGenerator.generate(
                context,
                size,
                activity.db,
                categories
            )
            if (level < 3) {
                CrosswordGenerator.fillKeys(data, level)
                data.difficulty = level
                if (!LevelStorage.saveLevelData(data, "generator", data.file)) {
                    throw RuntimeException("failed to save file")
                }
            }
            return data
        }

        private fun createGenerationSource(
            activity: GeneratorActivity,
            context: Context, size: Int,
            categories: List<DbCategory>, level: Int
        ): Single<LevelData> {
            return Single.fromCallable { generateLevel(activity, context, size, categories, level) }
        }

        /**
         * Runs inside the stats Single, reading the last result info and building stats from the
         * database and both preference stores.
         */
        private fun createStatsSource(activity: GeneratorActivity): Pair<StatsData, LevelInfo?> {
            val levelInfo = CrosswordGenerator.loadResultInfo()
            val stats: StatsData = LevelLoader.buildLevelStats(
                activity, activity.db, activity.prefs, activity.gamePrefs
            )
            return Pair(stats, levelInfo)
        }
    }
}
