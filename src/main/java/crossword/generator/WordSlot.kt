/*
 * Describes one word by start cell, text, clue and direction, and finds which of its cells have
 * clear sides in a grid indexed [y][x].
 */
package crossword.generator

class WordSlot(val startX: Int, val startY: Int, val word: String, val clue: String) {
    var across: Boolean = true

    /**
     * Assumes the word fits from its start; width comes from the first row. across defaults to
     * true.
     */
    fun freeCells(grid: Array<Array<GridCell?>>): ArrayList<Point> {
        val maxX = grid.first().size - 1
        val maxY = grid.size - 1
        val result = ArrayList<Point>()
        val len = word.length
        for (i in 0 until len) {
            val x = startX + (if (across) i else 0)
            val y = startY + (if (across) 0 else i)
            var ok = true
            if (across) {
                if (!(y == 0 || grid[y - 1][x] == null)) ok = false
                if (!(y == maxY || grid[y + 1][x] == null)) ok = false
                // A cell also passes on the top or bottom edge, or when both upper or both lower
                // diagonals are empty; down words check columns alike.
                if (!(y == 0 || (x == maxX || grid[y - 1][x + 1] == null) && (x == 0 || grid[y - 1][x - 1] == null) || (y == maxY || (x == maxX || grid[y + 1][x + 1] == null) && (x == 0 || grid[y + 1][x - 1] == null ) ))) ok = false
            } else {
                if (!(x == 0 || grid[y][x - 1] == null)) ok = false
                if (!(x == maxX || grid[y][x + 1] == null)) ok = false
                if (!(x == 0 || (y == maxY || grid[y + 1][x - 1] == null) && (y == 0 || grid[y - 1][x - 1] == null) || (x == maxX || (y == maxY || grid[y + 1][x + 1] == null) && (y == 0 || grid[y - 1][x + 1] == null) ))) ok = false
            }
            if (ok) result.add(Point(x, y))
        }
        return result
    }

}
