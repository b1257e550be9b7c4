/* Stand-in for Play Games Services v2's PlayGames (not served here): hands out the clients of one local, in-memory game service. */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    /**
     * The activity is ignored, and every getter returns the same shared client.
     */
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return LocalGames.SIGN_IN;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LocalGames.LEADERBOARDS;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return LocalGames.ACHIEVEMENTS;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return LocalGames.PLAYERS;
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return LocalGames.SNAPSHOTS;
    }
}
