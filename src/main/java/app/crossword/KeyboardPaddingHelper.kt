/*
 * Keeps a content view above the soft keyboard by setting its bottom padding to the height the
 * window's visible frame loses at the bottom of the screen. attach and detach add and remove a
 * global layout listener on the activity's decor view. They do this only on API levels below 30
 * (R); on newer levels both calls do nothing. Each layout pass then recomputes the padding.
 */
package app.crossword

import logging.DebugLog
import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver

class KeyboardPaddingHelper(act: Activity, contentView: View) {
    private val contentView: View = contentView
    private val decorView: View
    private var keyboardHeight = 0
    private val needsAdjust: Boolean

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { adjustPadding() }

    init {
        needsAdjust = Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        decorView = act.window.decorView
    }

    /**
     * Example: display height 2000 and visible bottom 1200 give a diff of 800, so the bottom
     * padding becomes 800. A negative diff is stored in keyboardHeight and clears the padding.
     * Later positive diffs have that stored offset added back, so a stored -100 turns 800 into
     * 900. setPadding is skipped when the padding already matches.
     */
    private fun adjustPadding() {
        val r = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        val height =  decorView.context.resources.displayMetrics.heightPixels
        var diff = height - r.bottom
        DebugLog.debug("height - r.bottom = diff - %s - %s = %s", height, r.bottom, diff)
        if (diff < 0) {
            keyboardHeight = diff;
            diff = 0;
        } else if (keyboardHeight < 0) {
            diff -= keyboardHeight;
        }
        if (diff != 0) {
            if (contentView.paddingBottom != diff) {
                contentView.setPadding(0, 0, 0, diff)
            }
        } else if (contentView.paddingBottom != 0) {
            contentView.setPadding(0, 0, 0, 0)
        }
    }

    fun detach() {
        if (needsAdjust) {
            decorView.viewTreeObserver
                .removeOnGlobalLayoutListener(layoutListener)
        }
    }

    fun attach() {
        if (needsAdjust) {
            decorView.viewTreeObserver
                .addOnGlobalLayoutListener(layoutListener)
        }
    }

}
