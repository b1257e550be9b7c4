package crossword.generator

/**
 * Holds one placed letter; crossing stays null unless a second slot also runs through this cell.
 */
class Cell2(val letter: Char, val cw: WordSlot) {
    var crossing: WordSlot? = null
}
