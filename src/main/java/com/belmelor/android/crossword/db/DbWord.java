/*
 * Room row of the word table keyed by id and word, so one id holds one clue per answer word.
 */
package com.belmelor.android.crossword.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A clue the player wrote for a word of a level, keyed by "language---category---number".
 */
@Entity(tableName = "word", primaryKeys = {"id", "word"})
public class DbWord {
    @NonNull
    public String id = "";
    @NonNull
    public String word = "";
    public String clue;

    public DbWord() {
    }

    @Ignore
    public DbWord(String category, String number, @NonNull String word) {
        // The id comes from CrossDatabase.buildWordId, and clue stays null until it is set.
        this.id = CrossDatabase.buildWordId(category, number);
        this.word = word;
    }
}
