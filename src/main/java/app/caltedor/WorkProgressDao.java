/*
 * Declares inserting WorkProgress records and deleting them, either by work spec id or all at
 * once.
 */
package app.caltedor;

import androidx.work.impl.model.WorkProgress;

public interface WorkProgressDao {
    void insert(WorkProgress progress);

    void delete(String workSpecId);

    void deleteAll();
}
