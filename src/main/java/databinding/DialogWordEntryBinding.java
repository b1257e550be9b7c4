/*
 * Wraps the inflated word-entry dialog: a clue text, a radio group of three choices, a text input,
 * and cancel and OK buttons. inflate loads dialog_word_entry and hands the root to bind. bind
 * resolves all eight children in order and throws with the resource name of the first missing id.
 * Callers read the chosen option and the typed text through these fields once bind returns.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;

/**
 * Holds the views of the word and clue feedback dialog (dialog_word_entry.xml). The radio
 * buttons carry the ids save_word, update_word and save_word_clue.
 */
public final class DialogWordEntryBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView textClue;

    @NonNull
    public final RadioGroup layoutOptions;

    /**
     * The field names add a radio prefix that the ids lack, so searching the layout for
     * radio_save_word finds nothing; bind looks this view up by save_word.
     */
    @NonNull
    public final RadioButton radioSaveWord;

    @NonNull
    public final RadioButton radioUpdateWord;

    @NonNull
    public final RadioButton radioSaveWordClue;

    @NonNull
    public final EditText inputText;

    @NonNull
    public final Button btnCancel;

    @NonNull
    public final Button btnOk;

    private DialogWordEntryBinding(@NonNull LinearLayout rootView, @NonNull TextView textClue,
            @NonNull RadioGroup layoutOptions, @NonNull RadioButton radioSaveWord,
            @NonNull RadioButton radioUpdateWord, @NonNull RadioButton radioSaveWordClue,
            @NonNull EditText inputText, @NonNull Button btnCancel, @NonNull Button btnOk) {
        this.rootView = rootView;
        this.textClue = textClue;
        this.layoutOptions = layoutOptions;
        this.radioSaveWord = radioSaveWord;
        this.radioUpdateWord = radioUpdateWord;
        this.radioSaveWordClue = radioSaveWordClue;
        this.inputText = inputText;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogWordEntryBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogWordEntryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, because inflating with attach set to true would return the
        // parent, not the dialog root. The parent still shapes the layout parameters, and addView
        // attaches the view afterwards.
        View root = inflater.inflate(R.layout.dialog_word_entry, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks the views up below rootView in field order and names the first one missing. rootView
     * must be a LinearLayout.
     */
    @NonNull
    public static DialogWordEntryBinding bind(@NonNull View rootView) {
        int id;
        // Each failed check breaks out of this block to the throw below, skipping the return. The
        // lookups stop at the first miss.
        missingId: {
            id = R.id.text_clue;
            TextView textClue = ViewBindings.findChildViewById(rootView, id);
            if (textClue == null) {
                break missingId;
            }

            id = R.id.layout_options;
            RadioGroup layoutOptions = ViewBindings.findChildViewById(rootView, id);
            if (layoutOptions == null) {
                break missingId;
            }

            // The radio buttons are checked after their group, so when the group and a button are
            // both absent, the message names layout_options.
            id = R.id.save_word;
            RadioButton radioSaveWord = ViewBindings.findChildViewById(rootView, id);
            if (radioSaveWord == null) {
                break missingId;
            }

            id = R.id.update_word;
            RadioButton radioUpdateWord = ViewBindings.findChildViewById(rootView, id);
            if (radioUpdateWord == null) {
                break missingId;
            }

            id = R.id.save_word_clue;
            RadioButton radioSaveWordClue = ViewBindings.findChildViewById(rootView, id);
            if (radioSaveWordClue == null) {
                break missingId;
            }

            id = R.id.input_text;
            EditText inputText = ViewBindings.findChildViewById(rootView, id);
            if (inputText == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            Button btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_ok;
            Button btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            // All eight views were found. The cast to LinearLayout throws ClassCastException if
            // the root is of another type.
            return new DialogWordEntryBinding((LinearLayout) rootView, textClue, layoutOptions,
                    radioSaveWord, radioUpdateWord, radioSaveWordClue, inputText, btnCancel, btnOk);
        }
        // id was last set by the failing check. For example, it is R.id.input_text when only the
        // input field is absent, and getResourceName turns that into package:id/input_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
