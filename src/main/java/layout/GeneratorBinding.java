/*
 * Binds the generator screen's views. inflate builds the layout and passes its root to bind. bind
 * looks up each view by id under that root and keeps it in a public final field, so callers use
 * the views without their own lookups. Instances come only from these static methods, and every
 * field is non-null once one returns. If any id is absent, bind throws rather than returning a
 * partial binding, and names the first id it could not find.
 */
package layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.view.LevelImageView;

/**
 * Holds the views of the crossword generator screen (generator.xml).
 */
public final class GeneratorBinding {
    /**
     * Kept private and exposed only through getRoot, as the view to place on screen or in a
     * parent.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final Spinner spinnerSize;

    @NonNull
    public final TextView lblDifficulty;

    @NonNull
    public final Spinner spinnerDifficulty;

    @NonNull
    public final TextView lblClues;

    @NonNull
    public final Spinner spinnerClueSet;

    @NonNull
    public final Button generateButton;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final LevelImageView lvlImageContinue;

    @NonNull
    public final Button continueButton;

    private GeneratorBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mainLayout,
            @NonNull Spinner spinnerSize, @NonNull TextView lblDifficulty,
            @NonNull Spinner spinnerDifficulty, @NonNull TextView lblClues,
            @NonNull Spinner spinnerClueSet, @NonNull Button generateButton,
            @NonNull ProgressBar progress, @NonNull LevelImageView lvlImageContinue,
            @NonNull Button continueButton) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.spinnerSize = spinnerSize;
        this.lblDifficulty = lblDifficulty;
        this.spinnerDifficulty = spinnerDifficulty;
        this.lblClues = lblClues;
        this.spinnerClueSet = spinnerClueSet;
        this.generateButton = generateButton;
        this.progress = progress;
        this.lvlImageContinue = lvlImageContinue;
        this.continueButton = continueButton;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from one and is attached
     * nowhere.
     */
    @NonNull
    public static GeneratorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GeneratorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, so a given parent can still supply layout
        // parameters. The root is added to that parent only when attachToParent asks for it.
        View root = inflater.inflate(R.layout.generator, parent, false);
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
    public static GeneratorBinding bind(@NonNull View rootView) {
        // id always holds the id currently being looked up, so the code after the block knows
        // which lookup failed.
        int id;
        // Each break leaves this labeled block, skips the return and lands on the throw below.
        // Reaching the return means all ten views were found.
        missingId: {
            id = R.id.main_layout;
            // Lookups follow the field order. If both lbl_difficulty and progress are absent, the
            // error names lbl_difficulty.
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.spinner_size;
            Spinner spinnerSize = ViewBindings.findChildViewById(rootView, id);
            if (spinnerSize == null) {
                break missingId;
            }

            id = R.id.lbl_difficulty;
            TextView lblDifficulty = ViewBindings.findChildViewById(rootView, id);
            if (lblDifficulty == null) {
                break missingId;
            }

            id = R.id.spinner_difficulty;
            Spinner spinnerDifficulty = ViewBindings.findChildViewById(rootView, id);
            if (spinnerDifficulty == null) {
                break missingId;
            }

            id = R.id.lbl_clues;
            TextView lblClues = ViewBindings.findChildViewById(rootView, id);
            if (lblClues == null) {
                break missingId;
            }

            id = R.id.spinner_clue_set;
            Spinner spinnerClueSet = ViewBindings.findChildViewById(rootView, id);
            if (spinnerClueSet == null) {
                break missingId;
            }

            id = R.id.generate_button;
            Button generateButton = ViewBindings.findChildViewById(rootView, id);
            if (generateButton == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.lvl_image_continue;
            LevelImageView lvlImageContinue = ViewBindings.findChildViewById(rootView, id);
            if (lvlImageContinue == null) {
                break missingId;
            }

            id = R.id.continue_button;
            Button continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            // The cast takes the root to be a LinearLayout. Any other root fails here with a
            // ClassCastException, even when every child view was found.
            return new GeneratorBinding((LinearLayout) rootView, mainLayout, spinnerSize,
                    lblDifficulty, spinnerDifficulty, lblClues, spinnerClueSet, generateButton,
                    progress, lvlImageContinue, continueButton);
        }
        // getResourceName gives the full name in package:type/entry form, so the message points at
        // the exact id in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
