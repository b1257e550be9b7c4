/*
 * nextCandidate resets the shared grid, slots and used lists, then calls fill, which subclasses
 * may override using fits, place and isUnused. The grid is indexed grid[y][x], and each GridCell
 * points at the slot that wrote it and any slot crossing it. The finished slots become Word
 * objects and, with the score and a copy of the used clues, a Candidate.
 */
package crossword.generator

import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.DbGenClue

/**
 * Builds crosswords on a width x height grid from the clue words: a first word across the middle,
 * then words that cross the words already placed. A word goes down only where its letters agree
 * with the crossing ones and it touches no other word side by side or end to end. Each call of
 * nextCandidate builds a new grid and scores it, and throws when the clues give fewer than two
 * crossing words.
 */
open class CrosswordBuilder(clues: List<DbGenClue>, protected val width: Int, protected val height: Int) {
    /**
     * Keeps words of length 3 up to the longer grid side, e.g. 3..13 on a 9 x 13 grid.
     */
    protected val clues: List<DbGenClue> = clues.filter { it.word.length in MIN_LENGTH..maxOf(width, height) }
    protected var grid: Array<Array<GridCell?>> = emptyGrid()
    protected val slots = ArrayList<WordSlot>()
    private val used = ArrayList<DbGenClue>()

    fun nextCandidate(): Candidate {
        grid = emptyGrid()
        slots.clear()
        used.clear()
        fill()
        // a crossword needs at least two crossing words
        check(slots.size > 1) { "too few clues" }
        val words = slots.map { Word(it.startX, it.startY, if (it.across) 0 else 1, it.word, it.clue) }
        // ArrayList(used) is a snapshot, so the next call's used.clear() leaves this candidate's
        // list intact.
        return Candidate(CrosswordGenerator.scoreGrid(grid, slots.size), words, ArrayList(used))
    }

    private fun emptyGrid() = Array(height) { arrayOfNulls<GridCell>(width) }

    protected open fun fill() {
        // Prefers a word at least half the width long, e.g. 5 or more on an 11-wide grid; with no
        // clues nothing is placed and nextCandidate's check throws.
        val first = clues.filter { it.word.length >= width / 2 }.randomOrNull() ?: clues.randomOrNull() ?: return
        // Centres the first word on the middle row, e.g. a 5-letter word on an 11 x 11 grid starts
        // at x 3, y 5.
        place(first, (width - first.word.length) / 2, height / 2, true)
        var misses = 0
        // Stops after 40 failed extend calls in a row; any success resets the count.
        while (misses < MAX_MISSES) {
            if (extend()) misses = 0 else misses++
        }
    }

    /**
     * Tries once to add a word through a free cell of a placed word, at a right angle to it.
     */
    private fun extend(): Boolean {
        val slot = slots.random()
        val points = slot.freeCells(grid)
        if (points.isEmpty()) return false
        val point = points.random()
        val letter = grid[point.row][point.col]!!.letter
        val across = !slot.across
        val choices = clues.filter { c -> c.word.indexOf(letter) >= 0 && isUnused(c) }.shuffled().take(TRIES)
        for (clue in choices) {
            for (i in clue.word.indices) {
                if (clue.word[i] != letter) continue
                // Lines index i of the clue up with the cell, e.g. A at index 1 of CAT and a cell
                // in column 6 give an across start at x 5.
                val x = if (across) point.col - i else point.col
                val y = if (across) point.row else point.row - i
                if (fits(clue.word, x, y, across)) {
                    place(clue, x, y, across)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clues are compared by word text, so two clues with the same word count as one.
     */
    protected fun isUnused(clue: DbGenClue) = used.none { it.word == clue.word }

    /**
     * Outside the grid reads as empty, so the grid's edges pass the neighbour checks in fits.
     */
    private fun cellAt(x: Int, y: Int): GridCell? =
        if (x < 0 || y < 0 || x >= width || y >= height) null else grid[y][x]

    /**
     * Whether the word can go down at (x, y): inside the grid, free cells before and after it,
     * crossings only at a right angle on the same letter, no neighbours beside its own letters,
     * and at least one crossing once a word is down.
     */
    protected fun fits(word: String, x: Int, y: Int, across: Boolean): Boolean {
        val dx = if (across) 1 else 0
        val dy = 1 - dx
        val endX = x + dx * (word.length - 1)
        val endY = y + dy * (word.length - 1)
        if (x < 0 || y < 0 || endX >= width || endY >= height) return false
        // The cells just before the start and after the end must be free, so a new word never runs
        // on from another one.
        if (cellAt(x - dx, y - dy) != null || cellAt(endX + dx, endY + dy) != null) return false
        var crossings = 0
        for (i in word.indices) {
            val cx = x + dx * i
            val cy = y + dy * i
            val cell = grid[cy][cx]
            if (cell != null) {
                // A shared cell must hold the same letter, not be crossed already and belong to a
                // word running the other way.
                if (cell.letter != word[i] || cell.crossing != null || cell.slot.across == across) return false
                crossings++
            } else if (cellAt(cx + dy, cy + dx) != null || cellAt(cx - dy, cy - dx) != null) {
                // Rejects an empty cell with a side neighbour, above or below an across word and
                // left or right of a down word, so parallel words never touch.
                return false
            }
        }
        return crossings > 0 || slots.isEmpty()
    }

    /**
     * Writes without checking letters; fits is what keeps shared letters equal.
     */
    protected fun place(clue: DbGenClue, x: Int, y: Int, across: Boolean) {
        val slot = WordSlot(x, y, clue.word, clue.clue)
        slot.across = across
        for (i in clue.word.indices) {
            val cx = if (across) x + i else x
            val cy = if (across) y else y + i
            val cell = grid[cy][cx]
            if (cell == null) {
                grid[cy][cx] = GridCell(clue.word[i], slot)
            } else {
                // A shared cell keeps its letter and owner and only records the new slot as its
                // crossing.
                cell.crossing = slot
            }
        }
        slots.add(slot)
        used.add(clue)
    }

    protected companion object {
        const val MIN_LENGTH = 3
        const val MAX_MISSES = 40
        const val TRIES = 30
    }
}
