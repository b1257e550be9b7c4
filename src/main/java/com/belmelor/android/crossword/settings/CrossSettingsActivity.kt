/*
 * Shows a screen of crossword-input options as checkbox rows backed by the injected
 * SharedPrefsSettings. onCreate inflates the layout, injects dependencies through the app
 * component, sets up the toolbar, copies each stored flag into its checkbox and only then attaches
 * the row click listeners. Each click flips one stored flag and mirrors it onto its checkbox. The
 * toolbar's up arrow acts as back.
 */
package com.belmelor.android.crossword.settings

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsWrapper
import app.crossword.SharedPrefsSettings
import app.crossword.ui.BaseActivity
import app.ui.layout.CrossSettingsBinding
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import javax.inject.Inject

class CrossSettingsActivity : BaseActivity() {
    /**
     * Filled by injectCrossSettingsActivity in onCreate; since it is lateinit, reading it before
     * that call throws.
     */
    @Inject
    lateinit var preferences: SharedPrefsSettings

    @Inject
    lateinit var analyticsWrapper: AnalyticsWrapper
    /**
     * Assigned in onCreate before any listener is attached, because every click handler reads it.
     */
    private lateinit var binding: CrossSettingsBinding

    private fun setupClickListeners() {
        // Each row toggles its setting and keeps its checkbox in sync
        binding.rowSelectFirstEmptyCell.setOnClickListener { v -> toggleSelectFirstEmptyCell(v) }
        binding.rowJumpToFirstEmptyInWordEnd.setOnClickListener { v -> toggleJumpToFirstEmptyInWordEnd(v) }
        binding.rowLockSolvedWords.setOnClickListener { v -> toggleLockSolvedWords(v) }
        binding.rowSkipFilledSquares.setOnClickListener { v -> toggleSkipFilledSquaresOnKeyEnter(v) }
        binding.rowJumpToNextWord.setOnClickListener { v -> toggleJumpToNextWordAtTheEnd(v) }
        binding.rowClearBadWord.setOnClickListener { v -> toggleClearBadWord(v) }
    }

    /**
     * This toggle flips the checkbox first and then stores its new state, so here the stored value
     * follows the checkbox.
     */
    private fun toggleClearBadWord(v: View) {
        binding.checkClearBadWord.isChecked = !binding.checkClearBadWord.isChecked
        preferences.isClearBadWord = binding.checkClearBadWord.isChecked
    }

    /**
     * Writes through setSelectFirstEmptyCell, then reads the getter back. For example, a stored
     * false is written as true and the box becomes checked.
     */
    private fun toggleSelectFirstEmptyCell(v: View) {
        preferences.setSelectFirstEmptyCell(!preferences.isSelectFirstEmptyCellOnWordSelection)
        binding.checkSelectFirstEmptyCell.isChecked = preferences.isSelectFirstEmptyCellOnWordSelection
    }

    private fun toggleJumpToFirstEmptyInWordEnd(v: View) {
        preferences.isJumpToFirstEmptyInWordEnd = !preferences.isJumpToFirstEmptyInWordEnd
        binding.checkJumpToFirstEmptyInWordEnd.isChecked = preferences.isJumpToFirstEmptyInWordEnd
    }

    private fun toggleLockSolvedWords(v: View) {
        preferences.isLockSolvedWords = !preferences.isLockSolvedWords
        binding.checkLockSolvedWords.isChecked = preferences.isLockSolvedWords
    }

    private fun toggleSkipFilledSquaresOnKeyEnter(v: View) {
        preferences.setSkipFilledSquares(!preferences.isSkipFilledSquaresOnKeyEnter)
        binding.checkSkipFilledSquares.isChecked = preferences.isSkipFilledSquaresOnKeyEnter
    }

    private fun toggleJumpToNextWordAtTheEnd(v: View) {
        preferences.isJumpToNextWordAtTheEnd = !preferences.isJumpToNextWordAtTheEnd
        binding.checkJumpToNextWord.isChecked = preferences.isJumpToNextWordAtTheEnd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CrossSettingsBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        val app = applicationContext as App
        // Must run before the checkboxes are filled from preferences below.
        app.appComponent.injectCrossSettingsActivity(this)
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Relies on the layout providing a toolbar view; with no action bar set, the !! throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_cross_settings)

        // Initial states come only from stored values; click listeners are attached afterwards, so
        // this writes nothing back.
        binding.checkClearBadWord.setChecked(preferences.isClearBadWord())
        binding.checkSelectFirstEmptyCell.setChecked(preferences.isSelectFirstEmptyCellOnWordSelection())
        binding.checkJumpToFirstEmptyInWordEnd.setChecked(preferences.isJumpToFirstEmptyInWordEnd())
        binding.checkLockSolvedWords.setChecked(preferences.isLockSolvedWords())
        binding.checkSkipFilledSquares.setChecked(preferences.isSkipFilledSquaresOnKeyEnter())
        binding.checkJumpToNextWord.setChecked(preferences.isJumpToNextWordAtTheEnd())

        setupClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow arrives as android.R.id.home and is treated as a back press, consumed by
        // returning true. Other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
