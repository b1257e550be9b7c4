/*
 * Holds one snapshot of the word-guess statistics as final fields set once by the constructor.
 */
package model;

/**
 * Word-guess statistics: games played and won, the current and best win streaks, and how many
 * wins took 1 to 6 tries.
 */
public class CrosswordStats {
    public final int gamesPlayed;
    public final int gamesWon;
    public final int currentStreak;
    public final int bestStreak;
    /**
     * The array is kept as passed, not copied, so later changes to the caller's array show here.
     * Its length is not checked against the six tries.
     */
    public final int[] distribution;

    public CrosswordStats(int gamesPlayed, int gamesWon, int currentStreak, int bestStreak, int[] distribution) {
        this.gamesPlayed = gamesPlayed;
        this.gamesWon = gamesWon;
        this.currentStreak = currentStreak;
        this.bestStreak = bestStreak;
        this.distribution = distribution;
    }
}
