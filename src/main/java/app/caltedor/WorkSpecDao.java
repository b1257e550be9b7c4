/*
 * Declares the operations on stored WorkSpec records: lists filtered by state, name, tag, due time
 * or a row limit; single lookups of a spec, its state and its run attempts; counts of all,
 * unfinished, tagged or named specs; and per-id writes of state, output, next and last run time,
 * status and attempt count.
 */
package app.caltedor;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.impl.model.WorkSpec;

import java.util.List;

public interface WorkSpecDao {
    List findAll();

    List findRunnable();

    List findByStatus(int state);

    List findActive();

    List findByName(String name);

    List findByTag(String tag);

    List findDueBefore(long time);

    List findPending();

    boolean hasUnfinished();

    WorkSpec getById(String workSpecId);

    WorkInfo.State getState(String workSpecId);

    List findIdsByName(String name);

    List findIdsByTag(String tag);

    int getRunAttempts(String workSpecId);

    int countAllUnfinished();

    int countUnfinished(String tag);

    int countByName(String name);

    List findByLimit(int limit);

    void insert(WorkSpec workSpec);

    int updateState(WorkInfo.State state, String workSpecId);

    int count();

    void delete(String workSpecId);

    void setOutput(String workSpecId, Data output);

    void setNextRun(String workSpecId, long nextRun);

    int updateLastRun(String workSpecId, long lastRun);

    void setStatus(String workSpecId, int newStatus);

    void resetState(String workSpecId);

    void setRunAttempts(String workSpecId, int attempts);
}
