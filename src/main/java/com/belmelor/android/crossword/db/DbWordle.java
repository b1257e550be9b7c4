/*
 * Room row of the wordle table, one per finished game; id stays null until Room assigns it on
 * insert.
 */
package com.belmelor.android.crossword.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One finished word-guess game: the answer, when (seconds), whether it was won, and the tries.
 */
@Entity(tableName = "wordle")
public class DbWordle {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    @NonNull
    public String word = "";
    public long time;
    /**
     * Stored as a long flag, with an SQL default of 0.
     */
    @ColumnInfo(defaultValue = "0")
    public long win;
    /**
     * Stored in the column "try", because try is a Java keyword and cannot name the field.
     */
    @ColumnInfo(name = "try")
    public long tries;

    public DbWordle() {
    }

    @Ignore
    public DbWordle(@NonNull String word) {
        this.word = word;
    }
}
