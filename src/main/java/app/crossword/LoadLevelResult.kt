/*
 * Holds a loaded level with a solved-level count, and compares, hashes and prints both fields the
 * way a data class would. The hash is 31 times the level's hash plus the count.
 */
package app.crossword

import com.belmelor.android.crossword.core.Level

class LoadLevelResult(

    val level: Level,

    val solvedLevels: Int
) {

    override fun equals(`object`: Any?): Boolean {
        if (this === `object`) return true
        if (`object` !is LoadLevelResult) return false

        val that: LoadLevelResult = `object`

        if (level != that.level) return false
        return if (solvedLevels != that.solvedLevels) false else true
    }

    override fun hashCode(): Int {
        var result: Int = level.hashCode()
        result = 31 * result + solvedLevels
        return result
    }

    override fun toString(): String {
        return "LoadLevelResult(level=" + level + ", solvedLevels=" + solvedLevels + ")"
    }
}
