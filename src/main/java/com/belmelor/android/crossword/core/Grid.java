/*
 * Wraps a Level's cell array for lookup and rendering. The draw method loads the offset and column
 * count into the shared CrossDrawer before it loops, so the drawer's state comes from this level
 * on every call.
 */
package com.belmelor.android.crossword.core;

import android.graphics.Canvas;

import app.ui.progress.CrossDrawer;

/**
 * The cells of a level as the grid view shows them, drawn one by one through a CrossDrawer.
 */
public class Grid {
    private final Level level;
    private final CrossDrawer drawer;

    public Grid(Level level, CrossDrawer drawer) {
        this.level = level;
        this.drawer = drawer;
    }

    /**
     * The cell at the row and column, or null where no word passes.
     */
    public Cell get(int row, int col) {
        // No bounds check is made, so a row outside 0..rows-1 or a column outside 0..columns-1
        // throws ArrayIndexOutOfBoundsException.
        return level.getGrid()[row][col];
    }

    /**
     * Draws every position of the grid with its top left corner at (offsetX, offsetY), the
     * cells at the drawer's cell size and a pitch of one more pixel.
     */
    public void draw(Canvas canvas, int offsetX, int offsetY) {
        // The offsets and the column count go onto the shared drawer before any cell is drawn, so
        // each call overwrites whatever an earlier draw left there.
        drawer.setOffsetX(offsetX);
        drawer.setOffsetY(offsetY);
        drawer.setColumnCount(level.getColumns());
        int size = drawer.getCellSize();
        Cell[][] cells = level.getGrid();
        // Rows are the outer loop and columns the inner one, but drawCell and drawBlank take the
        // column before the row.
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                Cell cell = cells[row][col];
                // A null position, where no word passes, gets the blank square instead of a cell.
                if (cell != null) {
                    drawer.drawCell(cell, canvas, col, row, size);
                } else {
                    drawer.drawBlank(canvas, col, row, size);
                }
            }
        }
    }
}
