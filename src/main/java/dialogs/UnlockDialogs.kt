package dialogs

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.crossword.LevelCatalog
import app.crossword.LevelLoader

import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.DbLevel

object UnlockDialogs {

    /**
     * Dismisses first, so the callback runs with this dialog already closing.
     */
    private fun onUnlockClicked(dialog: AlertDialog, unlock: () -> Unit, view: View) {
        dialog.dismiss()
        unlock()
    }

    private fun onDismissClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    private fun onUnlockOnlyClicked(dialog: AlertDialog, unlock: () -> Unit, view: View) {
        dialog.dismiss()
        unlock()
    }

    private fun onWatchClicked(dialog: AlertDialog, watch: () -> Unit, view: View) {
        dialog.dismiss()
        watch()
    }

    private fun onCloseClicked(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Builds a new list, so applyCloudScores changes the result and never `local` itself. For
     * premium categories, it keeps levels up to and including the first one with no score. For
     * example, with 5 levels and scores for levels 0 and 1 only, it returns levels 0 to 2. With
     * all 5 scored, it returns all 5. An empty `local` gives -1, then subList(0, 0), so the result
     * is empty.
     */
    fun copyLevelsUpToProgress(
        id: String,
        local: List<LevelInfo>,
        dbScores: List<DbLevel>
    ): List<LevelInfo> {
        val resultList = if (LevelCatalog.isPremiumCategory(id)) {
            // For premium categories, copy levels up to and including the first one without a score
            var unlockIndex = local.indexOfFirst {
                // A score matches by its full name from Level.getFullName(id, file). Each level
                // scans all of dbScores.
                dbScores.firstOrNull { prefetchedLevel ->
                    prefetchedLevel.levelName == Level.getFullName(id, it.file)
                } == null
            }

            // If every level has a score, copy all of them
            if (unlockIndex < 0) {
                unlockIndex = local.size - 1
            }

            // Copy only needed levels (startIndex=0, n=unlockIndex+1)
            local.subList(0, unlockIndex + 1).map {
                it.copy()
            }.toMutableList()
        } else {
            // For other categories, copy all levels
            local.map {
                it.copy()
            }.toMutableList()
        }
        // Apply stored scores to the copied levels
        LevelLoader.applyCloudScores(id, resultList, dbScores)
        return resultList
    }

    /**
     * Shows a dialog offering to unlock for points
     * @param context The activity used to inflate the dialog layout
     * @param credits The number of credits to display
     * @param pointsColor The background color of the credits container
     * @param unlock Callback to execute when Unlock button is clicked
     */
    fun showUnlockDialog(context: Activity, credits: Int, pointsColor: Int, unlock: () -> Unit): AlertDialog {
            // Create the dialog using builder
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)

            // Inflate custom layout
            val dialogView = context.layoutInflater.inflate(R.layout.dialog_points_to_unlock, null)
            (dialogView.findViewById<View>(R.id.credits_value) as? TextView)?.text = context.getString(
                R.string.unlock_for_points, credits.toString()
            )

            // Set the custom view
            builder.setView(dialogView)

            // Create the dialog
            val dialog = builder.create()

            // Tint the credits container background
            val creditsContainer = dialogView.findViewById<View>(R.id.credits_container)
            // The container's background must be a GradientDrawable, or this cast throws. A
            // missing container is skipped.
            creditsContainer?.let {
                val background = it.background as GradientDrawable
                background.setColor(pointsColor)
            }

            dialogView.findViewById<View>(R.id.unlock_button)?.setOnClickListener {
                onUnlockClicked(dialog, unlock, it)
            }

            dialogView.findViewById<View>(R.id.cancel_button)?.setOnClickListener {
                onDismissClicked(dialog, it)
            }

            // Make window background transparent
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Show dialog
            dialog.show()

        // The dialog is already shown here, so callers get it only to keep or dismiss it.
        return dialog
    }

        /**
     * Shows a dialog offering to unlock for points or to use the free option instead
     * @param context The activity used to inflate the dialog layout
     * @param credits The number of credits to display
     * @param pointsColor The background color of the credits container
     * @param unlock Callback to execute when Unlock button is clicked
     * @param watch Callback to execute when Free button is clicked
     */
    fun showUnlockOrWatchDialog(context: Activity, credits: Int, pointsColor: Int, unlock: () -> Unit, watch: () -> Unit): AlertDialog {
        // Create the dialog using builder
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(true)

        // Inflate custom layout
        val dialogView = context.layoutInflater.inflate(R.layout.dialog_points_to_free, null)

        (dialogView.findViewById<View>(R.id.credits_value) as? TextView)?.text = context.getString(
            R.string.unlock_or_watch, credits.toString()
        )

        // Set the custom view
        builder.setView(dialogView)

        // Create the dialog
        val dialog = builder.create()

        // Tint the credits container background
        val creditsContainer = dialogView.findViewById<View>(R.id.credits_container)
        creditsContainer?.let {
            val background = it.background as GradientDrawable
            background.setColor(pointsColor)
        }

        // Each action button dismisses before running its own callback. Cancel runs neither unlock
        // nor watch.
        dialogView.findViewById<View>(R.id.unlock_button)?.setOnClickListener {
            onUnlockOnlyClicked(dialog, unlock, it)
        }

        dialogView.findViewById<View>(R.id.free_button)?.setOnClickListener {
            onWatchClicked(dialog, watch, it)
        }

        // The cancel button dismisses the dialog
        dialogView.findViewById<View>(R.id.cancel_button)?.setOnClickListener {
            onCloseClicked(dialog, it)
        }

        // Make window background transparent
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Show dialog
        dialog.show()

        return dialog
    }
}
