/*
 * Room access to the level table, plus observeScores, which turns Room's invalidation tracker into
 * an RxJava Flowable. Room passes the database to the constructor, and it is used only for that
 * tracker.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.InvalidationTracker;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;
import java.util.Set;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

@Dao
public abstract class LevelDao {
    private final RoomDatabase db;

    public LevelDao(RoomDatabase db) {
        this.db = db;
    }

    @Query("SELECT * FROM level")
    public abstract List<DbLevel> getAll();

    /**
     * pattern is a LIKE pattern such as "easy_%" for the category_file keys of category easy, and
     * there '_' also matches any single character.
     */
    @Query("SELECT * FROM level WHERE levelName LIKE :pattern")
    public abstract List<DbLevel> getForCategory(String pattern);

    @Query("SELECT * FROM level WHERE levelName = :levelName")
    public abstract DbLevel getByLevel(String levelName);

    @Query("DELETE FROM level")
    public abstract void deleteAll();

    @Query("DELETE FROM level WHERE levelName = :levelName")
    public abstract void delete(String levelName);

    /**
     * Changes nothing when no row has that name, and creates no row.
     */
    @Query("UPDATE level SET unlocked = 1 WHERE levelName = :levelName")
    public abstract void makeUnlocked(String levelName);

    /**
     * Replaces a row with the same levelName as a whole, so fields not set on the new object are
     * lost.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(DbLevel level);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<DbLevel> levels);

    /**
     * All rows now, and again after each change of the table.
     */
    public Flowable<List<DbLevel>> observeScores() {
        // getAll runs synchronously inside the emitter and the observer callback, so subscribing
        // has to happen off the main thread, where Room refuses queries by default.
        return Flowable.create(emitter -> {
            // Watches only the level table, and any write to it triggers a fresh full read.
            InvalidationTracker.Observer observer = new InvalidationTracker.Observer("level") {
                @Override
                public void onInvalidated(Set<String> tables) {
                    emitter.onNext(getAll());
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            // Cancelling the subscription removes the observer, so the tracker keeps no reference
            // to the emitter.
            emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
            // The first list is emitted at once, before any change, and LATEST keeps only the
            // newest list when the subscriber falls behind.
            emitter.onNext(getAll());
        }, BackpressureStrategy.LATEST);
    }
}
