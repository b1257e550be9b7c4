/*
 * Holds solved-clue and online-puzzle counts plus per-category totals.
 */
package app.crossword

data class StatsData(
    val solvedClues: Int,
    val solvedOnlinePuzzles: Int = 0,
    val puzzlesOnlineCount: Int = 0,
    val catStats: Map<String, Int> = mapOf()
)
