/* Stand-in for Play Games Services v2's AchievementsClient (not served here). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    Task<Intent> getAchievementsIntent();

    void increment(String achievementId, int numSteps);

    void unlock(String achievementId);
}
