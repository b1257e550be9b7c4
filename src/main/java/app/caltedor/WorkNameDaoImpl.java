/*
 * Stores and reads WorkName rows, each pairing a name with a work spec id, through a Room
 * database. insert hands the entity to an adapter that binds both fields into an INSERT OR IGNORE
 * statement inside a transaction. getNamesForSpec runs a one-parameter select and copies the name
 * column into a list.
 */
package app.caltedor;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.work.impl.model.WorkName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WorkNameDaoImpl {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;

    public WorkNameDaoImpl(RoomDatabase database) {
        this.database = database;
        // Binds name to placeholder 1 and work_spec_id to 2, in the column order of the query; a
        // null field is bound as SQL NULL.
        this.insertAdapter = new EntityInsertionAdapter(database) {

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Object entity) {
                bindValues(statement, (WorkName) entity);
            }

            @Override
            public String createQuery() {
                // OR IGNORE makes SQLite skip a row that conflicts with a constraint instead of
                // failing the statement.
                return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
            }

            public void bindValues(androidx.sqlite.db.SupportSQLiteStatement statement, WorkName workName) {
                if (workName.name == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, workName.name);
                }

                if (workName.workSpecId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, workName.workSpecId);
                }
            }
        };
    }

    // This DAO needs no type converters.
    public static List getConverterClasses() {
        return Collections.emptyList();
    }

    public void insert(WorkName workName) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(workName);
            // Without this call endTransaction rolls the insert back; if insert throws, the call
            // is skipped and the finally block ends the transaction unsuccessfully.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List getNamesForSpec(String workSpecId) {
        androidx.room.RoomSQLiteQuery statement = androidx.room.RoomSQLiteQuery.acquire(
            "SELECT name FROM workname WHERE work_spec_id=?", 1
        );
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecId);
        }

        database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(database, statement, false, null);
        try {
            List result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL name is kept as a null entry rather than dropped.
                result.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return result;
        } finally {
            // Runs even when reading fails, so the cursor is always closed and the pooled query
            // released.
            cursor.close();
            statement.release();
        }
    }
}
