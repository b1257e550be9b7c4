package com.belmelor.android.crossword.db;

import java.util.List;

import p4.g_2;

/**
 * Category lookups by id or name, plus bulk insert and update.
 */
public interface CategoryDao {

    g_2 getAll();

    DbCategory getById(String categoryId);

    DbCategory getByName(String categoryName);

    void update(DbCategory category);

    void insertAll(List<DbCategory> list);

}
