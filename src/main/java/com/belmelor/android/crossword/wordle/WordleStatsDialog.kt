/*
 * Shows Wordle statistics in a full-screen, title-less dialog with a coloured header card.
 * `onCreate` injects the database and grid theme, and `onStart` then loads the stats on the
 * scheduler pair from `SchedulerTransformers`. `bindStats` fills the summary text views and
 * rebuilds one percent bar per try count. The reset button asks for confirmation through an
 * `AlertDialog`, clears the stored stats and closes the dialog. Both the load and the reset are
 * held in `subscription`, which is disposed when the view or the fragment is destroyed.
 */
package com.belmelor.android.crossword.wordle

import android.app.AlertDialog
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment

import app.crossword.ActivityUtils
import app.crossword.GridTheme
import app.crossword.SchedulerTransformers
import model.CrosswordStats
import app.ui.progress.PercentBarView

import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.db.CrossDatabase

import logging.DebugLog

import io.reactivex.Completable
import io.reactivex.Single

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import javax.inject.Inject

class WordleStatsDialog() : DialogFragment() {
    @Inject
    lateinit var db: CrossDatabase

    @Inject
    lateinit var colorOptions: GridTheme

    companion object {
        /**
         * The header colour travels in the arguments, and `onCreateView` reads it with
         * `requireArguments`, which throws if the arguments are missing, so callers must build the
         * dialog through this factory.
         */
        fun newInstance(color: Int): WordleStatsDialog {
            val args = Bundle()
            args.putInt("color", color)

            val fragment = WordleStatsDialog()
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Starts as an empty disposable so that disposing it in `onDestroyView` or `onDestroy` also
     * works when `onStart` never ran.
     */
    private var subscription: Disposable = Disposables.empty()
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen here, before `onStart` uses `db` and `bindStats` uses
        // `colorOptions`. The cast assumes the application object is `App`.
        val context = requireActivity().applicationContext
        (context as App).appComponent.injectWordleStatsDialog(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_wordle_stats, container, false)

        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        view.findViewById<View>(R.id.dialog_close).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.dialog_reset_stats).setOnClickListener {
            // Keeping the confirmation dialog in a field lets `onDestroy` close it if it is still
            // showing.
            alertDialog = AlertDialog.Builder(activity)
                    .setMessage(R.string.dialog_wordle_statistics_reset_alert)
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        resetStats()
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
        }

        val displayMetrics = ActivityUtils.getDisplayMetrics(view.context)
        // In landscape the card gets half the longer screen side, so 1920x1080 gives 960 px. In
        // portrait it gets the whole shorter side, so 1080 px.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val maxWidth = maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels)

            view.findViewById<View>(R.id.card_dialog_content).layoutParams.width = maxWidth / 2
        } else {
            val maxWidth = minOf(displayMetrics.widthPixels, displayMetrics.heightPixels)

            view.findViewById<View>(R.id.card_dialog_content).layoutParams.width = maxWidth
        }

        val color = requireArguments().getInt("color")
        view.findViewById<CardView>(R.id.card_dialog_color_header).setCardBackgroundColor(color)

        // Because `onStart` stretches the window to fill the screen, the root view covers the area
        // around the card, and tapping it closes the dialog.
        view.setOnClickListener { dismiss() }

        return view
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            dialog.window!!.setLayout(width, height)
        }

        // Stats are reloaded on every start. The result goes to `bindStats` and any error is only
        // logged, which leaves the fields at their layout defaults.
        subscription = Single.fromCallable { db.loadStats() }
                .compose(SchedulerTransformers.getSingleSchedulers())
                .subscribe({ bindStats(it) }, { DebugLog.error(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        subscription.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()

        subscription.dispose()

        if (alertDialog != null) {
            alertDialog?.dismiss()
        }
    }

    private fun bindStats(stats: CrosswordStats) {
        // Returns early if the view no longer exists when the result arrives.
        val view = view ?: return

        val distribution = stats.distribution

        // index of the largest distribution entry (the first of equal ones), -1 if all are empty
        var mostCommonIndex = -1
        for (i in distribution.indices) {
            if (distribution[i] > 0 && (mostCommonIndex == -1 || distribution[i] > distribution[mostCommonIndex])) {
                mostCommonIndex = i
            }
        }

        // Reported as a one-based position, so distribution [0, 1, 3, …] gives index 2 and "#3";
        // an all-empty distribution gives "#0".
        val mostCommonTries = mostCommonIndex + 1

        // The `gamesWon > 0` check keeps the ratio from running when nothing was won. `toInt`
        // truncates, so 2 wins out of 3 games shows 66.
        val winPercent = if (stats.gamesWon > 0) {
            (stats.gamesWon.toFloat() / stats.gamesPlayed * 100).toInt()
        } else {
            0
        }

        view.findViewById<TextView>(R.id.statistics_games_played).text = stats.gamesPlayed.toString()
        view.findViewById<TextView>(R.id.statistics_games_won).text = stats.gamesWon.toString()
        view.findViewById<TextView>(R.id.statistics_wins_percent).text = winPercent.toString()
        view.findViewById<TextView>(R.id.statistics_max_length).text = "#$mostCommonTries"
        view.findViewById<TextView>(R.id.statistics_current_streak).text = stats.currentStreak.toString()
        view.findViewById<TextView>(R.id.statistics_best_streak).text = stats.bestStreak.toString()

        val distrContainer = view.findViewById<LinearLayout>(R.id.statistics_distribution_container)
        // Old bars are removed first so that binding again does not stack a second set of six.
        distrContainer.removeAllViews()

        val itemHeight = ActivityUtils.dp(32)
        val itemMargin = ActivityUtils.dp(4)

        // Bar `i` shows `distribution[i - 1]`, so the distribution needs at least six entries.
        // Each bar's percent is relative to games won, so 3 of 4 wins gives 75.
        for (i in 1..6) {
            val percentBar = PercentBarView(view.context)
            // The track colour is overridden only when the theme uses rounded corners; otherwise
            // the bar keeps its own default.
            if (colorOptions.isRoundedCorners) {
                percentBar.colorTrack = ActivityUtils.getThemeColor(view.context, R.attr.colorTrackRoot)
            }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin)
            percentBar.layoutParams = params

            val value = distribution[i - 1]
            val percent = if (value > 0) {
                value.toFloat() / stats.gamesWon * 100f
            } else {
                0f
            }

            percentBar.updateValues(i, percent.toInt(), distribution[i - 1])
            distrContainer.addView(percentBar)
        }
        distrContainer.requestLayout()
    }

    private fun resetStats() {
        // On success the dialog closes instead of rebinding. Errors are logged with their message,
        // or with an empty string when there is none.
        val disposable = Completable.fromCallable { db.resetWordleStats() }
                .compose(SchedulerTransformers.getCompletableSchedulers())
                .subscribe({ dismiss() }, { DebugLog.error(it, it.message ?: "") })

        // Replacing `subscription` means teardown disposes the reset and no longer the earlier
        // load.
        subscription = disposable
    }
}
