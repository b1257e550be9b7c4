package app.guide.step

/**
 * Four insets in pixels. Negative values are allowed and move the edge inwards.
 */
class Spacing(val left: Int, val top: Int, val right: Int, val bottom: Int)
