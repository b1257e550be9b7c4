/*
 * RecyclerView that keeps focus from its child items and gives the keyboard its own
 * EditableInputConnection with a null input type and no action label, so input is directed to the
 * list itself.
 */
package com.belmelor.android.crossword.play

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.recyclerview.widget.RecyclerView
import app.crossword.EditableInputConnection

class CluesRecyclerView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    init {
        // Child items never take focus, so input is not sent to them.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        val inputConnection = EditableInputConnection(this, false)
        outAttrs.actionLabel = null
        outAttrs.inputType = InputType.TYPE_NULL
        outAttrs.imeOptions = EditorInfo.IME_NULL
        return inputConnection
    }

}
