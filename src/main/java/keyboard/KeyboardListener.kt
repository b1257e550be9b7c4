/*
 * The keyboard reports every key through onKeyPressed, with special characters standing in for
 * editing keys.
 */
package keyboard

/**
 * Receives the keys of the on-screen keyboard: a letter, ' ' for backspace, '_' for a long press
 * on backspace, '$' for Enter, or one of the function codes.
 */
interface KeyboardListener {
    fun onKeyPressed(c: Char)
}
