/*
 * Holds one generated layout with its score and used clues, and turns it into level data by
 * numbering words in reading order and splitting them by direction.
 */
package crossword.generator

import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.core.WordData
import com.belmelor.android.crossword.db.DbGenClue

class Candidate (
    val score: Int,
    val words: List<Word>,
    val usedDbClues: List<DbGenClue>
){

    fun toLevelData(): LevelData {
        // Sorts by row, then column; the sort is stable, so words that share a start cell keep
        // their list order.
        val orderedWords = words.sortedWith { o1, o2 -> if (o1.y == o2.y) o1.x.compareTo(o2.x) else o1.y.compareTo(o2.y) }
        var prev: Word? = null
        var id = 1
        // Writes the ids onto the Word objects themselves: across and down words at (0,0) both get
        // 1, and the next start at (3,0) gets 2.
        for (word in orderedWords) {
            // words starting on the same cell share one number
            if (prev != null && prev.x == word.x && prev.y == word.y) id--
            word.id = id
            id++
            prev = word
        }

        val levelData = LevelData()
        levelData.down = orderedWords.filter{ it.type == 1 }.map{ WordData.fromWord(it) }.toTypedArray()
        levelData.across = orderedWords.filter { it.type == 0 }.map{ WordData.fromWord(it) }.toTypedArray()
        return levelData
    }
}
