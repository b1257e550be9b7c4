/*
 * Input connection whose editable buffer is never handed out empty: it starts with, and is
 * refilled to, a separator with the cursor at index 1. A one-character backspace from the keyboard
 * is turned into DEL key down and up events, so the target view receives a key press instead of a
 * text edit.
 */
package app.crossword;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class EditableInputConnection extends BaseInputConnection {
    Editable editable = null;

    public EditableInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (beforeLength == 1 && afterLength == 0) {
            // The up event is sent only if the down event was accepted.
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public Editable getEditable() {
        if (editable == null) {
            editable = new SafeSpannableBuilder(SafeSpannableBuilder.separator);
            Selection.setSelection(editable, 1);
        } else if (editable.length() == 0) {
            editable.append(SafeSpannableBuilder.separator);
            Selection.setSelection(editable, 1);
        }
        return editable;
    }

}
