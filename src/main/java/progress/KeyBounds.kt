/*
 * Stores a key's position and size and derives its edges.
 */
package progress

/**
 * Where a keyboard key sits inside the keyboard view, built from its position and size and read
 * either way: x, y, width, height or left, top, right, bottom.
 */
class KeyBounds(val x: Int, val y: Int, val width: Int, val height: Int) {
    val left: Int
        get() = x
    val top: Int
        get() = y
    /**
     * For example, x 10 and width 40 give right 50, the first pixel past the key.
     */
    val right: Int
        get() = x + width
    val bottom: Int
        get() = y + height
}
