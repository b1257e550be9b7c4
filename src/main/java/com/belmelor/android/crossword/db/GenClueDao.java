/*
 * Room queries over gen_clue. Inserts replace rows with the same word, clue and language, the
 * generator lookups filter by language and skip disabled clues, and ORDER BY time with LIMIT picks
 * the least recently used clues first.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GenClueDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DbGenClue clue);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DbGenClue> clues);

    /**
     * Returns the number of rows removed, 0 when no row matches.
     */
    @Delete
    int delete(DbGenClue clue);

    /**
     * Removes every clue of the word in that language at once.
     */
    @Query("DELETE FROM gen_clue WHERE word = :word AND language = :language")
    void delete(String word, String language);

    @Query("DELETE FROM gen_clue")
    void deleteAll();

    @Query("SELECT * FROM gen_clue")
    List<DbGenClue> getAll();

    @Query("SELECT count(*) FROM gen_clue WHERE language = :language")
    int getCluesCount(String language);

    @Query("SELECT * FROM gen_clue WHERE word = :word AND clue = :clue AND language = :language")
    DbGenClue get(String word, String clue, String language);

    /**
     * Oldest time first, with ties in no set order; disabled clues are left out.
     */
    @Query("SELECT * FROM gen_clue WHERE language = :language AND disabled = 0 ORDER BY time LIMIT :limit")
    List<DbGenClue> getAllForLocale(String language, int limit);

    @Query("SELECT * FROM gen_clue WHERE language = :language AND category = :category AND disabled = 0 ORDER BY time LIMIT :limit")
    List<DbGenClue> getCluesForLocale(String language, int limit, String category);

    /**
     * mask is an SQL LIKE pattern, so "C_T" matches three-letter words starting with C and ending
     * with T; SQLite's LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM gen_clue WHERE language = :language AND word LIKE :mask AND disabled = 0")
    List<DbGenClue> getAllForMask(String language, String mask);

    /**
     * Favourites of a category in any language, disabled ones included.
     */
    @Query("SELECT * FROM gen_clue WHERE category = :category AND meta = 1")
    List<DbGenClue> getFavoriteClues(String category);

    /**
     * The disabled clues of a word, in any language.
     */
    @Query("SELECT * FROM gen_clue WHERE word = :word AND disabled = 1")
    List<DbGenClue> getExceptions(String word);

    /**
     * The category 'user' is fixed in the query text.
     */
    @Query("SELECT * FROM gen_clue WHERE category = 'user' AND language = :language")
    List<DbGenClue> getUserClues(String language);

    /**
     * Enables every disabled clue and gives it time now, so these clues sort after clues with
     * earlier times.
     */
    @Query("UPDATE gen_clue SET disabled = 0, time = :now WHERE disabled = 1")
    void activateAllClues(long now);
}
