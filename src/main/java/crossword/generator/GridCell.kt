/*
 * A placed letter tied to the slot that first wrote it.
 */
package crossword.generator

/**
 * Holds one placed letter; crossing stays null unless a second slot also runs through this cell.
 */
class GridCell(val letter: Char, val slot: WordSlot) {
    var crossing: WordSlot? = null
}
