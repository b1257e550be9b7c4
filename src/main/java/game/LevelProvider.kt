package game

import com.belmelor.android.crossword.core.Level

/**
 * A screen that holds the level being played.
 */
interface LevelProvider {
    fun getLevel(): Level?
}
