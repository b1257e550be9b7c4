/*
 * Paints one grid cell or empty square at a time onto a caller's Canvas, from a GridTheme and the
 * offsets and column count the caller sets. drawCell and drawWordCell first pick a fill colour by
 * a fixed priority of cell states, then share paintCell for the fill, frame, locked mark and
 * letter. Text size, corner radius and frame width depend on the cell size and are recomputed
 * lazily by applySize whenever the drawn size changes. A cached grid-wide gradient and measured
 * letter widths are dropped by updatePaints, resetCache and reloadTheme, which must be called
 * after the theme changes, because colours and flags are read into the paints only then.
 */
package app.ui.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.belmelor.android.crossword.core.Cell;
import com.belmelor.android.crossword.core.CellState;
import com.belmelor.android.crossword.core.Word;

import java.util.HashMap;
import java.util.Map;

import app.crossword.GridTheme;

/**
 * Paints single cells of a grid with the colours of a GridTheme. Cell (col, row) sits at
 * offsetX + col * (size + 1), offsetY + row * (size + 1), so neighbouring cells keep a 1 px gap.
 *
 * The theme flags shape the look: isRoundedCorners rounds the cells, customTheme fills empty
 * cells with the theme gradient instead of the plain cell colour, isBlackColors paints the
 * squares without a cell black, isLargeFont enlarges the letters and isLargeGrid makes them bold.
 */
public class CrossDrawer {
    // Word-guess colours, the same as the keyboard's wordle_good/normal_button drawables. Absent
    // letters are darker than the keyboard's ruled-out keys, which carry dark letters.
    private static final int COLOR_CORRECT = 0xFF538D4E;
    private static final int COLOR_PRESENT = 0xFFB7791F;
    private static final int COLOR_ABSENT = 0xFF787C7E;

    /**
     * Read again on every draw for fill colours, but its flags and paint colours take effect only
     * through updatePaints.
     */
    private final GridTheme theme;
    private final Paint fillPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Paint letterPaint = new Paint();
    private final Paint markPaint = new Paint();
    /**
     * Shared by every draw call: placeRect overwrites it each time, and paintCell reads it right
     * after.
     */
    private final RectF rect = new RectF();
    private final Path markPath = new Path();

    /** Measured letter widths for the current text size, dropped by resetCache. */
    private final Map<Character, Float> letterWidths = new HashMap<>();
    /** The gradient spanning columnCount cells, made once per offsets and size. */
    private Shader gridGradient;
    /**
     * gradientLeft, gradientTop and gradientSpan record what gridGradient was built for, so a move
     * or resize rebuilds it.
     */
    private float gradientLeft;
    private float gradientTop;
    private float gradientSpan;

    /**
     * Used only by refresh; drawing takes the size from its argument, so applySize follows the
     * last drawn size.
     */
    private int cellSize;
    private int offsetX;
    private int offsetY;
    private int columnCount;
    /** The size the text size, radius and frame width were last worked out for; -1 for none. */
    private int appliedSize = -1;
    /**
     * size / 6 with rounded corners, e.g. 8 for 48 px cells; 0 gives square corners. drawBlank
     * also uses it without re-applying the size.
     */
    private float cornerRadius;
    private float letterBaseline;
    /**
     * customTheme and blankSquares are copied from the theme by updatePaints and stay fixed until
     * it runs again.
     */
    private boolean customTheme;
    private boolean blankSquares;

    public CrossDrawer(GridTheme theme) {
        this.theme = theme;
        // Here cellSize is still 0, so the first sizes are a 1 px text and frame width. The first
        // draw with a real size replaces them.
        initPaints();
    }

    /**
     * Takes effect only on the next refresh; draws pass their own size.
     */
    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public int getCellSize() {
        return cellSize;
    }

    /**
     * A changed offset makes the next gradient lookup rebuild the cached grid gradient.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * With a column count the cell gradient runs across the whole width of the grid; without one
     * (0) every cell gets its own.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Sets up the paints from scratch: their fixed traits, then the theme colours and sizes.
     */
    public void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
        letterPaint.setAntiAlias(true);
        letterPaint.setTextAlign(Paint.Align.LEFT);
        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);
        // updatePaints must come first: it sets the typeface that applySize reads font metrics
        // from.
        updatePaints();
        refresh();
    }

    /**
     * Reads the theme colours and colour flags again.
     */
    public void updatePaints() {
        customTheme = theme.getCustomTheme();
        blankSquares = theme.isBlackColors();
        framePaint.setColor(theme.getSecondaryColor());
        letterPaint.setColor(theme.getLettersColor());
        letterPaint.setTypeface(theme.isLargeGrid() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        markPaint.setColor(theme.getAccentColor());
        // The gradient and the letter widths may depend on the old theme, so both are dropped
        // here.
        gridGradient = null;
        letterWidths.clear();
    }

    /**
     * Works out the text size, corner radius and frame width for the current cell size.
     */
    public void refresh() {
        // Clearing appliedSize forces applySize to recompute even when the size is unchanged, e.g.
        // after isLargeFont or isRoundedCorners changed.
        appliedSize = -1;
        applySize(cellSize);
    }

    /**
     * Drops the measured letters and the gradient, as after the large-font setting changed.
     */
    public void resetCache() {
        letterWidths.clear();
        gridGradient = null;
        refresh();
    }

    /**
     * Reads everything the theme gives again: flags, colours and the sizes they shape.
     */
    public void reloadTheme() {
        // updatePaints sets colours and typeface, and resetCache then recomputes the sizes with
        // the new flags.
        updatePaints();
        resetCache();
    }

    private void applySize(int size) {
        if (size == appliedSize) {
            return;
        }
        appliedSize = size;
        // For size 50: text size 30 (or 40 with a large font), radius about 8.3 when rounded,
        // frame width about 2.08. The Math.max calls keep both the text size and the frame width
        // at least 1 for tiny sizes.
        float factor = theme.isLargeFont() ? 0.8f : 0.6f;
        letterPaint.setTextSize(Math.max(1, size * factor));
        // Widths measured at the old text size no longer fit, so they are cleared.
        letterWidths.clear();
        Paint.FontMetrics fm = letterPaint.getFontMetrics();
        // Centres the glyph box vertically: the baseline below the cell top.
        letterBaseline = size / 2f - (fm.ascent + fm.descent) / 2f;
        cornerRadius = theme.isRoundedCorners() ? size / 6f : 0f;
        framePaint.setStrokeWidth(Math.max(1f, size / 24f));
    }

    /**
     * Draws a grid cell: its state colour, or the selection, or the solved colour of its word,
     * then a mark when it is locked and its letter.
     */
    public void drawCell(Cell cell, Canvas canvas, int col, int row, int size) {
        int fill;
        boolean gradient = false;
        CellState state = cell.state;
        Word word = cell.getWord();
        Word second = cell.getSecondWord();
        // Checked in this order, so guess colours win over the selection, the selection over
        // Wrong, and Wrong over word highlight or solved. Every branch past Wrong needs the cell's
        // word to be non-null.
        if (state == CellState.BLACK) {
            fill = theme.getDefaultTextColor();
        } else if (isGuessState(state)) {
            fill = guessColor(state);
        } else if (cell.isSelected()) {
            fill = theme.getSelectedColor();
        } else if (state == CellState.Wrong) {
            fill = theme.getWarningColor();
        } else if (word.isSelected() || (second != null && second.isSelected())) {
            fill = theme.getHighlightColor();
        } else if (word.isSolved() || (second != null && second.isSolved())) {
            fill = theme.getCompletedColor();
        } else {
            fill = theme.getBorderColor();
            // The gradient is used only for plain cells, and only with a custom theme.
            gradient = customTheme;
        }
        paintCell(cell, canvas, col, row, size, fill, gradient);
    }

    /**
     * Draws a cell of a clue-list strip: like drawCell, but without the selection colours, since
     * the list row itself shows the selected word.
     */
    public void drawWordCell(Cell cell, Canvas canvas, int col, int row, int size) {
        int fill;
        boolean gradient = false;
        CellState state = cell.state;
        Word word = cell.getWord();
        Word second = cell.getSecondWord();
        // There is no BLACK branch here, so such a cell falls through to the colour checks;
        // paintCell still stops after its fill.
        if (isGuessState(state)) {
            fill = guessColor(state);
        } else if (state == CellState.Wrong) {
            fill = theme.getWarningColor();
        } else if (word.isSolved() || (second != null && second.isSolved())) {
            fill = theme.getCompletedColor();
        } else {
            fill = theme.getBorderColor();
            gradient = customTheme;
        }
        paintCell(cell, canvas, col, row, size, fill, gradient);
    }

    /**
     * Draws the square of a grid position that holds no cell: black with the black-colours
     * setting, otherwise nothing, so the grid background shows.
     */
    public void drawBlank(Canvas canvas, int col, int row, int size) {
        // Without the black-colours flag or with a non-positive size, nothing is drawn.
        if (!blankSquares || size <= 0) {
            return;
        }
        placeRect(col, row, size);
        fillPaint.setShader(null);
        fillPaint.setColor(theme.getDefaultTextColor());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
    }

    private void paintCell(Cell cell, Canvas canvas, int col, int row, int size, int fill,
                           boolean gradient) {
        // A non-positive size would give an empty rectangle, so nothing is drawn.
        if (size <= 0) {
            return;
        }
        // Recomputes only when size differs from the last applied one, so a run of equal-size
        // cells costs one comparison each.
        applySize(size);
        placeRect(col, row, size);

        // While the shader is set it supplies the fill's colours; it is cleared right after so the
        // next fill does not inherit it.
        fillPaint.setShader(gradient ? gradientFor(rect.left, rect.top, size) : null);
        fillPaint.setColor(fill);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        fillPaint.setShader(null);
        // Black cells get no frame, mark or letter.
        if (cell.state == CellState.BLACK) {
            return;
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, framePaint);

        if (cell.locked) {
            // A small triangle in the top right corner marks a revealed (locked) cell.
            float m = size / 4f;
            markPath.reset();
            markPath.moveTo(rect.right - m, rect.top);
            markPath.lineTo(rect.right, rect.top);
            markPath.lineTo(rect.right, rect.top + m);
            markPath.close();
            canvas.drawPath(markPath, markPaint);
        }

        Character letter = cell.letter;
        // A null or space letter leaves the cell without text.
        if (letter != null && letter != ' ') {
            char c = Character.toUpperCase(letter);
            // letterPaint is shared, so its colour is saved and restored after a white letter.
            int color = letterPaint.getColor();
            // Guess colours and the selection are dark fills: their letters are white.
            if (isGuessState(cell.state) || fill == theme.getSelectedColor()) {
                letterPaint.setColor(theme.getWhiteColor());
            }
            String text = String.valueOf(c);
            // For a 40 px cell and a 20 px wide glyph, the letter starts 10 px in from the left
            // edge.
            float x = rect.left + (size - letterWidth(c, text)) / 2f;
            canvas.drawText(text, x, rect.top + letterBaseline, letterPaint);
            letterPaint.setColor(color);
        }
    }

    private void placeRect(int col, int row, int size) {
        // With offsetX 5, col 2 and size 40: left = 5 + 2 * 41 = 87 and right = 127.
        float left = offsetX + col * (size + 1);
        float top = offsetY + row * (size + 1);
        rect.set(left, top, left + size, top + size);
    }

    private float letterWidth(char c, String text) {
        // Keyed by the uppercased char, and valid only until the text size or typeface changes,
        // which clears the map.
        Float width = letterWidths.get(c);
        if (width == null) {
            width = letterPaint.measureText(text);
            letterWidths.put(c, width);
        }
        return width;
    }

    private Shader gridGradientFor(int size) {
        // For 10 columns of 40 px: span = 10 * 41 = 410, covering the cells and their gaps.
        float span = columnCount * (size + 1);
        if (gridGradient == null || gradientLeft != offsetX || gradientTop != offsetY
                || gradientSpan != span) {
            gradientLeft = offsetX;
            gradientTop = offsetY;
            gradientSpan = span;
            gridGradient = theme.createGradient(offsetX, offsetY, span);
        }
        return gridGradient;
    }

    private Shader gradientFor(float left, float top, int size) {
        if (columnCount > 0) {
            return gridGradientFor(size);
        }
        // Without a column count a new shader is created for each plain cell on every draw.
        return theme.createGradient(left, top, size);
    }

    private static boolean isGuessState(CellState state) {
        return state == CellState.w_correct || state == CellState.w_used
                || state == CellState.w_unused;
    }

    /**
     * Called only after isGuessState, so the fallback return covers w_unused.
     */
    private static int guessColor(CellState state) {
        if (state == CellState.w_correct) {
            return COLOR_CORRECT;
        } else if (state == CellState.w_used) {
            return COLOR_PRESENT;
        }
        return COLOR_ABSENT;
    }
}
