/* Part of the Play Games Services v2 stand-in (not served here): one local player, always signed in,
   with scores, achievements and saved games kept in memory. */
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Everything lives in static maps, so it is shared by every activity and lost when the process
 * ends, whereas the real service keeps scores, achievements and saved games in the cloud.
 */
final class LocalGames {

    static final String PLAYER_NAME = "Jogador";

    /** Best score per leaderboard id. */
    private static final Map<String, Long> scores = new HashMap<>();
    /** Steps reached per incremental achievement id. */
    private static final Map<String, Integer> steps = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();
    /** Saved games by name. */
    private static final Map<String, byte[]> snapshots = new HashMap<>();

    private LocalGames() {
    }

    /** Play Games v2 signs a returning player in on its own, so the player is signed in from the start. */
    static final GamesSignInClient SIGN_IN = new GamesSignInClient() {
        @Override
        public Task<AuthenticationResult> isAuthenticated() {
            return Tasks.forResult(new AuthenticationResult(true));
        }

        @Override
        public Task<AuthenticationResult> signIn() {
            return Tasks.forResult(new AuthenticationResult(true));
        }
    };

    static final LeaderboardsClient LEADERBOARDS = new LeaderboardsClient() {
        @Override
        public void submitScore(String leaderboardId, long score) {
            synchronized (scores) {
                Long best = scores.get(leaderboardId);
                // A higher score always wins here, while a real leaderboard may be set to rank
                // smaller scores first.
                if (best == null || score > best) {
                    scores.put(leaderboardId, score);
                }
            }
        }

        @Override
        public Task<Intent> getAllLeaderboardsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.stand_in.LEADERBOARDS"));
        }
    };

    static final AchievementsClient ACHIEVEMENTS = new AchievementsClient() {
        @Override
        public Task<Intent> getAchievementsIntent() {
            return Tasks.forResult(new Intent("com.google.android.gms.games.stand_in.ACHIEVEMENTS"));
        }

        @Override
        public void increment(String achievementId, int numSteps) {
            synchronized (steps) {
                Integer now = steps.get(achievementId);
                // Steps add up with no cap and never unlock the achievement, unlike the real
                // client, which unlocks it once the total is reached.
                steps.put(achievementId, (now == null ? 0 : now) + numSteps);
            }
        }

        @Override
        public void unlock(String achievementId) {
            synchronized (unlocked) {
                unlocked.add(achievementId);
            }
        }
    };

    private static final Player PLAYER = new Player() {
        @Override
        public String getDisplayName() {
            return PLAYER_NAME;
        }

        @Override
        public Uri getIconImageUri() {
            return null;
        }
    };

    static final PlayersClient PLAYERS = () -> Tasks.forResult(PLAYER);

    static final SnapshotsClient SNAPSHOTS = new SnapshotsClient() {
        @Override
        public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound,
                                                   int conflictPolicy) {
            // conflictPolicy is ignored, and no conflict is ever reported.
            byte[] stored;
            synchronized (snapshots) {
                stored = snapshots.get(fileName);
                if (stored == null && createIfNotFound) {
                    stored = new byte[0];
                    snapshots.put(fileName, stored);
                }
            }
            if (stored == null) {
                return Tasks.forException(new IllegalStateException("No saved game named " + fileName));
            }
            return Tasks.forResult(new DataOrConflict<>(new LocalSnapshot(fileName, stored)));
        }

        @Override
        public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot,
                                                     SnapshotMetadataChange metadataChange) {
            LocalSnapshot local = (LocalSnapshot) snapshot;
            synchronized (snapshots) {
                snapshots.put(local.name, local.contents.bytes.clone());
            }
            return Tasks.forResult(new SnapshotMetadata() {
            });
        }
    };

    private static final class LocalSnapshot implements Snapshot {
        final String name;
        final LocalContents contents;

        LocalSnapshot(String name, byte[] bytes) {
            this.name = name;
            this.contents = new LocalContents(bytes);
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return contents;
        }
    }

    private static final class LocalContents implements SnapshotContents {
        byte[] bytes;

        LocalContents(byte[] bytes) {
            this.bytes = bytes.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            bytes = Arrays.copyOf(content, content.length);
            return true;
        }

        @Override
        public byte[] readFully() {
            return bytes.clone();
        }
    }
}
