/*
 * Room access to the word table, whose ids carry a prefix: deleteAll and getByCategory match every
 * id that begins with it, and insert overwrites a row whose key already exists.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface WordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbWord word);

    @Delete
    void delete(DbWord word);

    @Query("DELETE FROM word WHERE id LIKE :prefix || '%'")
    void deleteAll(String prefix);

    @Query("SELECT * FROM word")
    List<DbWord> getAll();

    @Query("SELECT * FROM word WHERE id LIKE :prefix || '%'")
    List<DbWord> getByCategory(String prefix);

    /**
     * An id with no row gives an empty list.
     */
    @Query("SELECT * FROM word WHERE id = :id")
    List<DbWord> getById(String id);
}
