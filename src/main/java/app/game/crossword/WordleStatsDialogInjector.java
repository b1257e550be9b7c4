/*
 * Two static setters that store a CrossDatabase and a GridTheme straight into a
 * WordleStatsDialog's db and colorOptions fields, unchecked; a repeated call replaces the value.
 */
package app.game.crossword;

import app.crossword.GridTheme;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.wordle.WordleStatsDialog;

public final class WordleStatsDialogInjector {
    private WordleStatsDialogInjector() {
    }

    public static void setDatabase(WordleStatsDialog instance, CrossDatabase value) {
        instance.db = value;
    }

    public static void setTheme(WordleStatsDialog instance, GridTheme value) {
        instance.colorOptions = value;
    }
}
