/*
 * Paints one word's cells as a single row, one per index from the left, by handing each cell to a
 * CrossDrawer at row 0. The cell size comes from the view height and is recomputed on measure, on
 * size change and when a word is set, then pushed to the drawer if one exists. Nothing is drawn
 * until both a word and a drawer are set.
 */
package com.belmelor.android.crossword.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.Word
import app.ui.progress.CrossDrawer
import logging.DebugLog

/**
 * Draws the cells of a single word in one row.
 */
class ClueCellsView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var cellSize = 0
    private var word: Word? = null
    private var drawer: CrossDrawer? = null

    private fun calculateSizes() {
        val top = paddingTop
        val bottom = paddingBottom
        // The inner height minus 2px gives the cell size; width plays no part. For example, height
        // 60 with padding 4 and 4 gives 50.
        cellSize = height - 2 - top - bottom
        if (drawer != null) {
            drawer!!.setCellSize(cellSize)
        }
        DebugLog.debug("calculateSizes, %s", cellSize)
    }

    fun setDrawer(drawer: CrossDrawer) {
        // The drawer gets the cell size only at the next calculateSizes call, such as from layout
        // or setWord.
        this.drawer = drawer
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.drawColor(Color.TRANSPARENT)
        val cells = word?.cells
        if (cells != null) {
           for (idx in cells.indices) {
               if (drawer != null) {
                   val cell = cells[idx]
                   drawer!!.drawWordCell(cell, canvas, idx, 0, cellSize)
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

    public override fun hasOverlappingRendering(): Boolean {
        return false
    }

    fun setWord(word: Word?) {
        this.word = word
        calculateSizes()
        invalidate()
    }


}
