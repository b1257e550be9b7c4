package com.belmelor.android.crossword.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.CellState
import app.crossword.ActivityUtils
import app.crossword.GridTheme
import app.crossword.SharedPrefsSettings
import app.ui.progress.CrossDrawer
import app.game.crossword.CrosswordGame
import kotlin.math.max
import logging.DebugLog

/**
 * View class for displaying crossword grid.
 */
class GridWordleView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    companion object {
        private const val INVALID_POINTER_ID = -1
    }

    private var activePointerId = INVALID_POINTER_ID
    private var offsetX = 0
    private var offsetY = 0
    /** Size of a cell in pixels, without the 1px gap.  */
    private var cellSize = 0
    private var backgroundColor = 0
    private var game: CrosswordGame? = null
    private var pressedCell: Cell? = null
    private var drawer: CrossDrawer? = null

    /** Grid to display, the whole grid or custom grid with selected words. */
    private var grid: Array<Array<Cell?>>? = null
    private var gridTop = 0

    /**
     * When set, touch events are ignored.
     */
    private var inputLocked = false

    /** Grid columns. */
    private var columns = 0

    /** Grid rows. */
    private var rows = 0

    private fun calculateSizes() {
        val grid = grid ?: return
        val w = width - paddingLeft - paddingRight
        val top = paddingTop
        val bottom = paddingBottom
        val h = height - top - bottom
        val maxSize = w / 6
        // Requires a non-empty grid and takes the column count from the first row, so rows are
        // assumed equal in length.
        columns = grid[0].size
        rows = grid.size
        var size = 5
        // grow the cell size while the grid with 1px gaps still fits
        while (true) {
            // The size starts at 5 and stops at the first size that fails this test or reaches w /
            // 6, e.g. w = 300 caps it at 50.
            if (w < columns * (size + 1) + columns + 2 || h < rows * (size + 1) + rows + 2) {
                break
            }
            if (size >= maxSize) {
                break
            }
            size++
        }
        cellSize = size
        // Centering uses cellSize without the 1px gaps, e.g. height 500, cellSize 40, 10 rows
        // gives offsetY 50.
        offsetY = (height - cellSize * rows) / 2
        offsetX = (width - cellSize * columns) / 2

        // The grid never starts above the top padding.
        gridTop = max(offsetY.toDouble(), top.toDouble()).toInt()
        // Requires the drawer created in init().
        drawer!!.setCellSize(cellSize)
        drawer!!.initPaints()
        DebugLog.debug("calculateSizes, %s", cellSize)
    }

    private fun findCellAt(x: Float, y: Float): Cell? {
        val grid = grid ?: return null
        // Pitch is cell plus 1px gap, e.g. cellSize 40, offsetX 10, x = 95 gives clickX 85, 85 /
        // 41 = column 2.
        val cellSize = this.cellSize + 1.toFloat()
        val clickX = (x - offsetX).toInt()
        val clickY = (y - gridTop).toInt()
        val cellX = (clickX / cellSize).toInt()
        val cellY = (clickY / cellSize).toInt()
        if (cellX < 0 || cellX >= grid[0].size || cellY < 0 || cellY >= grid.size) {
            return null
        }
        // Can be null for an empty slot inside the grid.
        return grid[cellY][cellX]
    }

    private fun applyColorOptions() {
        if (drawer != null) {
            drawer!!.reloadTheme()
            drawer!!.initPaints()
        }

        val storedBackgroundColor = colorOptions.getStoredGridBgColor()
        // falls back to the theme's grid background attribute
        backgroundColor = storedBackgroundColor
            ?: ActivityUtils.getThemeColor(context, R.attr.gridBg)
    }


    /**
     * Initializes state of this view.
     */
    fun init() {
        if (isInEditMode) {
            return  // no need to create resources when UI debugging
        }
        (context.applicationContext as App).appComponent.injectGridWordleView(this)
        drawer = CrossDrawer(colorOptions)
        colorOptions.customTheme = prefs.isCustomTheme

        // Rounded corners are always on here; only the custom-theme flag comes from prefs.
        colorOptions.isRoundedCorners = true
        applyColorOptions()
    }

    lateinit var prefs: SharedPrefsSettings
    lateinit var colorOptions: GridTheme

    /**
     * Runs during construction, so injection and the drawer exist before any measure or draw.
     */
    init {
        init()
    }

    fun applyTheme() {
        colorOptions.customTheme = prefs.isCustomTheme
        colorOptions.reloadColors(context)
        colorOptions.setGradientStart(Color.GREEN)
        colorOptions.setGradientEnd(Color.parseColor("#FF558B2F"))
        applyColorOptions()
        calculateSizes()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.drawColor(backgroundColor)

        val cells = grid
        if (cells != null) {
            drawer!!.setOffsetX(offsetX)
            drawer!!.setOffsetY(gridTop)
            drawer!!.setColumnCount(cells[0].size)

            // Draw normal and locked cells first.
            for (y in 0 until rows) {
                for (x in 0 until columns) {
                    val cell = cells[y][x] ?: continue
                    // The two passes' conditions are exact complements, so each non-null cell is
                    // drawn exactly once.
                    if (cell.state != CellState.Normal && !cell.locked) {

                        continue  // skip state cells for now, we will draw them over backgrounds
                    }
                    drawer!!.drawCell(cell, canvas, x, y, cellSize)
                }
            }

            // Draw all state cells on top.
            for (y in 0 until rows) {
                for (x in 0 until columns) {
                    val cell = cells[y][x] ?: continue
                    if (cell.state == CellState.Normal || cell.locked) {
                        continue // already drawn
                    }
                    drawer!!.drawCell(cell, canvas, x, y, cellSize)
                }
            }
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        calculateSizes()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        calculateSizes()
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Consuming the event while locked keeps it from reaching parent views.
        if (inputLocked) {
            return true
        }
        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val y = ev.y
                activePointerId = ev.getPointerId(0)
                val cell = findCellAt(x, y)
                // Only a clickable cell is remembered, and a press elsewhere forgets the last one;
                // selection needs the finger to lift on that same cell.
                pressedCell = if (cell != null && cell.isClickable) cell else null
            }
            MotionEvent.ACTION_MOVE -> {
                val pointerIndex = ev.findPointerIndex(activePointerId)
                val focusX = ev.getX(pointerIndex)
                val focusY = ev.getY(pointerIndex)
                invalidate()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Infix and and shr share precedence and group left to right, so this masks first
                // and then shifts out the pointer index.
                val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    activePointerId = ev.getPointerId(newPointerIndex)
                }
            }
            MotionEvent.ACTION_UP -> {
                activePointerId = INVALID_POINTER_ID
                val clickX = ev.x
                val clickY = ev.y
                if (game != null && pressedCell != null && pressedCell == findCellAt(clickX, clickY)) {
                    game!!.selectCell(pressedCell!!)
                    invalidate()
                }
                // Only the system keyboard is hidden; a custom keyboard is left alone.
                if (!prefs.isCustomKeyboard) {
                    val rect = ActivityUtils.getDisplayMetrics(context)
                    // hide the keyboard when the view takes most of the screen height
                    if (height > rect.heightPixels * 0.8) {
                        ActivityUtils.hideKeyboard(this)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> activePointerId = INVALID_POINTER_ID
        }
        return true
    }

    fun setCustomGrid(grid: Array<Array<Cell?>>) {
        this.grid = grid
        // Transparent background lets the parent show through; the rows, columns and sizes follow
        // the new grid at once.
        backgroundColor = Color.TRANSPARENT
        calculateSizes()
        invalidate()
    }

    fun setGame(game: CrosswordGame) {
        this.game = game
        // Replaces any custom grid with the game's grid.
        this.grid = game.getGrid()
        calculateSizes()
        invalidate()
    }

    public override fun hasOverlappingRendering(): Boolean {
        return false
    }

}
