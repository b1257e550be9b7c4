/*
 * Room row of the level table. score and oldScore are stored as strings, and the setters and parse
 * convert between them and numbers.
 */
package com.belmelor.android.crossword.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The stored result of one level, keyed by "category_file". The scores are kept as text and read
 * as numbers through getRealScore and getOldScore.
 */
@Entity(tableName = "level")
public class DbLevel {
    @PrimaryKey
    @NonNull
    public String levelName = "";
    public String score;
    public String oldScore;
    public int hints;
    public long time;
    /**
     * LevelDao.makeUnlocked sets this to 1 on an existing row.
     */
    public boolean unlocked;

    public DbLevel() {
    }

    @Ignore
    public DbLevel(@NonNull String levelName, Long score, int hints, long time) {
        this.levelName = levelName;
        // A null score stays null, and getRealScore reads it back as null, not 0.
        this.score = score == null ? null : String.valueOf(score);
        this.hints = hints;
        this.time = time;
    }

    public Integer getRealScore() {
        return parse(score);
    }

    public Integer getOldScore() {
        return parse(oldScore);
    }

    public void setScore(long score) {
        this.score = String.valueOf(score);
    }

    public void setOldScore(long oldScore) {
        this.oldScore = String.valueOf(oldScore);
    }

    /**
     * Null, empty and non-numeric text all give null. A value past int range is parsed as a long
     * and then cut to int, so 4294967297 becomes 1.
     */
    private static Integer parse(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return (int) Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
