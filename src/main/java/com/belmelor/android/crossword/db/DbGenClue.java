/*
 * Room row of the gen_clue table, unique per word, clue and language, so an insert with REPLACE of
 * the same three overwrites category, time, meta and disabled.
 */
package com.belmelor.android.crossword.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.belmelor.android.crossword.generator.ClueImporter;

/**
 * A word and clue the generator can use. meta 1 marks a favourite; a disabled clue is left out of
 * new crosswords; time is when the generator last used it (seconds). category is the clue set:
 * clues read from the asset stay in ClueImporter's default one.
 */
@Entity(tableName = "gen_clue", primaryKeys = {"word", "clue", "language"})
public class DbGenClue {
    @NonNull
    public String word = "";
    @NonNull
    public String clue = "";
    @NonNull
    public String language = "";
    // Set on construction, before Room or a caller fills the row, so a new clue lands in the
    // default category unless it is changed.
    public String category = ClueImporter.Companion.getDefaultCategory();
    // Sorts ascending in GenClueDao queries, so a clue never used at 0 comes before clues already
    // used.
    public long time;
    @ColumnInfo(defaultValue = "0")
    public long meta;
    public boolean disabled;

    public DbGenClue() {
    }

    @Ignore
    public DbGenClue(@NonNull String word, @NonNull String clue, @NonNull String language) {
        this.word = word;
        this.clue = clue;
        this.language = language;
    }

    public boolean isFavorite() {
        return meta == 1;
    }

    // A field-by-field copy, so changes to the copy do not touch a row held elsewhere.
    public DbGenClue copy() {
        DbGenClue copy = new DbGenClue(word, clue, language);
        copy.category = category;
        copy.time = time;
        copy.meta = meta;
        copy.disabled = disabled;
        return copy;
    }
}
