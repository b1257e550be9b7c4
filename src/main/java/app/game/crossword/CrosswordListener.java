package app.game.crossword;

/**
 * Told by a CrosswordGame when its board changed and when the game ended.
 */
public interface CrosswordListener {
    /**
     * The game ended: solved, or all tries used.
     */
    void onGameFinished(boolean solved);

    /**
     * Letters, colours or the cursor changed.
     */
    void onGameChanged();
}
