/*
 * Stores DbWordle rows, reads a given number of used words and their count, and clears statistics
 * or every row.
 */
package com.belmelor.android.crossword.db;

import java.util.List;

/**
 * The word-guess results; WordleDao_Impl holds its SQL.
 */
public interface WordleDao {
    void insert(DbWordle word);

    void resetStats();

    void deleteAll();

    List<DbWordle> getUsedWords(int count);

    int getUsedCount();

    List<DbWordle> getStats();
}
