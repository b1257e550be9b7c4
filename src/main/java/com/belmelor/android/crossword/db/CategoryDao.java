/*
 * Room DAO for the category table. getAll returns a Flowable list, while the lookups by id or
 * name, update and bulk insert are plain synchronous calls.
 */
package com.belmelor.android.crossword.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import io.reactivex.Flowable;

@Dao
public interface CategoryDao {

    @Query("SELECT * FROM category")
    Flowable<List<DbCategory>> getAll();

    @Query("SELECT * FROM category WHERE id = :categoryId")
    DbCategory getById(String categoryId);

    @Query("SELECT * FROM category WHERE name = :categoryName")
    DbCategory getByName(String categoryName);

    @Update
    void update(DbCategory category);

    @Insert
    void insertAll(List<DbCategory> list);

}
