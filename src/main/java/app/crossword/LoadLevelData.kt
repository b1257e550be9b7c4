/*
 * Pairs levels with the first unsolved index; isAllSolved is computed once at construction.
 */
package app.crossword

import com.belmelor.android.crossword.core.LevelInfo

data class LoadLevelData(
    val data: List<LevelInfo>,
    val firstUnSolvedLvl: Int
) {

    val isAllSolved: Boolean = data.all { it.isSolved() }

}
