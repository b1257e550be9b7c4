/*
 * fill makes 4000 random tries, alternating across and down; the first word that fits needs no
 * crossing since slots is empty, and every later one must cross a placed word. A used clue wastes
 * its try, and an empty clue list ends fill at once.
 */
package crossword.generator

import com.belmelor.android.crossword.db.DbGenClue

/**
 * The second builder: it drops words at random places and directions wherever they fit, so its
 * grids differ in shape from the first builder's.
 */
class RandomCrosswordBuilder(clues: List<DbGenClue>, width: Int, height: Int) :
    CrosswordBuilder(clues, width, height) {

    override fun fill() {
        for (attempt in 0 until ATTEMPTS) {
            val clue = clues.randomOrNull() ?: return
            if (!isUnused(clue)) continue
            // Even attempts try across, odd ones down.
            val across = attempt % 2 == 0
            val x = (0 until width).random()
            val y = (0 until height).random()
            if (fits(clue.word, x, y, across)) {
                place(clue, x, y, across)
            }
        }
    }

    private companion object {
        const val ATTEMPTS = 4000
    }
}
