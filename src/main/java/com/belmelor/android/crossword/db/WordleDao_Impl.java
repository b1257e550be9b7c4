/*
 * Reads and writes rows of the wordle table for the WordleDao interface through a RoomDatabase:
 * one insert-or-replace, a reset that marks every row as out of the stats, a full wipe, and three
 * reads. The three writes each run their statement inside a transaction that is marked successful
 * only if the statement returns without throwing. The two update/delete statements are
 * SharedSQLiteStatement objects, acquired before and released after each call. Each read acquires
 * a RoomSQLiteQuery, runs it through DBUtil.query, copies each cursor row into a new DbWordle by
 * column name, and closes the cursor and releases the query in a finally block.
 */
package com.belmelor.android.crossword.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class WordleDao_Impl implements WordleDao {
  private final RoomDatabase __db;

  /**
   * Binds a DbWordle into the INSERT OR REPLACE statement, so a row whose key clashes with an
   * existing row replaces it instead of failing.
   */
  private final EntityInsertionAdapter<DbWordle> __insertionAdapterOfDbWordle;

  /**
   * Marks rows with try = -1, the value getStats filters out, so rows leave the stats but remain
   * visible to getUsedWords and getUsedCount.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetStats;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WordleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbWordle = new EntityInsertionAdapter<DbWordle>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `wordle` (`id`,`word`,`time`,`win`,`try`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, DbWordle value) {
        // The id and word fields can be null and are bound as SQL NULL; passing a null Long to
        // bindLong would throw on unboxing.
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.id);
        }
        if (value.word == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.word);
        }
        // The field tries is written to the column named try; the read methods map it back the
        // same way.
        statement.bindLong(3, value.time);
        statement.bindLong(4, value.win);
        statement.bindLong(5, value.tries);
      }
    };
    this.__preparedStmtOfResetStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row is changed, including rows that were never counted.
        final String _query = "UPDATE wordle SET try = -1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM wordle";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final DbWordle word) {
    __db.assertNotSuspendingTransaction();
    // The insert runs inside its own transaction; endTransaction rolls back if
    // setTransactionSuccessful was not reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbWordle.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetStats() {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is acquired for this call and handed back in the outer finally, even
    // when the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetStats.acquire();
    try {
      __db.beginTransaction();
      try {
        // The affected-row count returned here is not used.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfResetStats.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<DbWordle> getUsedWords(final int count) {
    // Newest rows first by time, capped at count. Example: with 12 rows and count 5, the 5 latest
    // rows are returned. A negative LIMIT means no limit in SQLite.
    final String _sql = "SELECT * FROM wordle ORDER by time DESC LIMIT ?";
    // The second argument is the number of ? placeholders, one here for the LIMIT.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWin = CursorUtil.getColumnIndexOrThrow(_cursor, "win");
      final int _cursorIndexOfTries = CursorUtil.getColumnIndexOrThrow(_cursor, "try");
      // The list is sized from the row count so it does not grow while rows are added.
      final List<DbWordle> _result = new ArrayList<DbWordle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbWordle _item;
        _item = new DbWordle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _item.word = null;
        } else {
          _item.word = _cursor.getString(_cursorIndexOfWord);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.win = _cursor.getLong(_cursorIndexOfWin);
        _item.tries = _cursor.getLong(_cursorIndexOfTries);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to its pool; it must come after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public int getUsedCount() {
    final String _sql = "SELECT count(*) FROM wordle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row, but an empty cursor still falls back to 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbWordle> getStats() {
    // Same row mapping as getUsedWords, but rows reset by resetStats (try = -1) are left out and
    // there is no limit.
    final String _sql = "SELECT * FROM wordle WHERE try != -1 ORDER by time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfWin = CursorUtil.getColumnIndexOrThrow(_cursor, "win");
      final int _cursorIndexOfTries = CursorUtil.getColumnIndexOrThrow(_cursor, "try");
      final List<DbWordle> _result = new ArrayList<DbWordle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbWordle _item;
        _item = new DbWordle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _item.word = null;
        } else {
          _item.word = _cursor.getString(_cursorIndexOfWord);
        }
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _item.win = _cursor.getLong(_cursorIndexOfWin);
        _item.tries = _cursor.getLong(_cursorIndexOfTries);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
