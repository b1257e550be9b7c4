/*
 * A column and row pair; toString prints them as x and y.
 */
package crossword.generator

class Point(val col: Int, val row: Int) {

    override fun toString(): String {
        return String.format("x=%s y=%s", col, row)
    }
}
