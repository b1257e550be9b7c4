/*
 * Room row of the category table. Room uses the no-argument constructor, and the @Ignore
 * constructors are for code that builds categories itself.
 */
package com.belmelor.android.crossword.db;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A level category: its id (easy, normal, hard), title, number of levels, whether levels unlock
 * a few at a time, and the reward multiplier of its levels.
 */
@Entity(tableName = "category")
public class DbCategory {
    @PrimaryKey
    @NonNull
    public String id = "";
    public String name;
    public int savedLevelsCount;
    public boolean haveLock;
    /**
     * 1 leaves rewards unchanged, and the four-argument constructor also passes 1.
     */
    public float rewardMultiplier = 1f;
    public boolean isNew;

    public DbCategory() {
    }

    @Ignore
    public DbCategory(@NonNull String id, String name, int savedLevelsCount, boolean haveLock) {
        this(id, name, savedLevelsCount, haveLock, 1f);
    }

    @Ignore
    public DbCategory(@NonNull String id, String name, int savedLevelsCount, boolean haveLock, float rewardMultiplier) {
        this.id = id;
        this.name = name;
        this.savedLevelsCount = savedLevelsCount;
        this.haveLock = haveLock;
        this.rewardMultiplier = rewardMultiplier;
    }
}
