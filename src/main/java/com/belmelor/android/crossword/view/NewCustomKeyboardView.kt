package com.belmelor.android.crossword.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import com.belmelor.android.crossword.R
import app.crossword.ActivityUtils
import app.crossword.GridTheme
import app.crossword.KeyboardLetters
import app.crossword.SharedPrefsSettings
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min
import progress.KeyBounds
import keyboard.KeyboardListener
import app.ui.progress.MenuOverlayView
import logging.DebugLog

/** On-screen keyboard with letter keys and special backspace and enter keys. */

class NewCustomKeyboardView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), MenuOverlayView {
    /**
     * Tablets get 1 pixel between rows and 2 between keys; phones get none, so keys touch.
     */
    private var verticalGap = 0
    private val horizontalGap: Int
    /**
     * For rows built by createKeyRows, buttonRows[r][i] is the view for keyRows[r][i], and
     * layoutKeyRows indexes both in step.
     */
    private var keyRows: List<CharArray> = KeyboardLetters.KB_GRID
    /**
     * addControlButtons rebuilds these rows so they no longer match keyRows.
     */
    private var buttonRows: MutableList<MutableList<View>> = ArrayList<MutableList<View>>()

    /**
     * Replaced by the theme color in loadThemeColors during init.
     */
    private var backgroundColor = -1

    private var textColor = -1118482

    private var disabledTextColor = Color.parseColor("#999999")

    /**
     * Both start at 1, so createKeyRows falls back to WRAP_CONTENT until computeKeySizes has set
     * sizes greater than 1.
     */
    private var keyWidth = 1
    private var keyHeight = 1
    /**
     * Only whether this is null or blank matters, for the row count computeKeySizes assumes when
     * no buttons exist yet.
     */
    private var keyboard: String? = null
    var prefs: SharedPrefsSettings? = null

    var listener: KeyboardListener? = null

    /**
     * Shared by every key, so all clicks go through onKeyClick.
     */
    private val keyClickListener = OnClickListener { v -> this.onKeyClick(v) }
    private var pendingViews: MutableList<Any> = ArrayList<Any>()

    /**
     * Read only while createKeyRows builds views, so enableSpecialKeyHiding must come before the
     * rows are built to have an effect.
     */
    private var hideSpecialKeys = false
    /**
     * When true, onLayout uses layoutWideRows, because the rows no longer follow keyRows.
     */
    private var useAltLayout = false
    private var wordleMode = false
    /**
     * Set only by initWordleKeyboard; createKeyRows in Wordle mode and updateKeyColors read it,
     * and reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var colorOptions: GridTheme

    init {
        this.verticalGap = if (ActivityUtils.isTablet(context)) 1 else 0
        this.horizontalGap = if (ActivityUtils.isTablet(context)) 2 else 0
        // Theme colors are read here so textColor is set before any key is created.
        loadThemeColors()
    }

    private fun createKeyRows(c: Context, keys: List<CharArray>): MutableList<MutableList<View>> {
        val rows: MutableList<MutableList<View>> = ArrayList<MutableList<View>>()
        for (row in keys) {
            val rowViews: MutableList<View> = ArrayList<View>()
            for (character in row) {
                val unit: View
                val isExtraLargeKey = (character == '\u03e7')
                val isEnterKey = (character == '$')

                if (character != ' ' && !isExtraLargeKey) {
                    val b = Button(c)
                    unit = b
                    b.text = if (isEnterKey) "Enter" else character.toString()
                    unit.tag = character
                    b.setTextColor(textColor)
                    b.gravity = Gravity.CENTER

                    b.isAllCaps = false
                } else {
                    val b = ImageButton(c)
                    val img = if (character == ' ') (if (wordleMode) R.drawable.wordle_back else R.drawable.backspace_selector) else R.drawable.enter
                    b.setImageResource(img)
                    b.id = R.id.key_button
                    unit = b
                    // INVISIBLE rather than GONE, so the key keeps its slot when layoutKeyRows
                    // places it.
                    if (this.hideSpecialKeys && isExtraLargeKey) {
                        b.visibility = View.INVISIBLE
                    }
                }

                if (wordleMode) {
                    unit.setBackgroundResource(if (colorOptions.isLargeGrid()) R.drawable.wordle_button_large_img else R.drawable.wordle_button)
                } else {
                    unit.setBackgroundResource(R.drawable.key_background_img)
                }
                unit.setPadding(0, 0, 0, 0)
                // Sizes of 1 or less mean computeKeySizes has not yet run on a measured view.
                if (keyWidth > 1 && keyHeight > 1) {
                    unit.setLayoutParams(LayoutParams(keyWidth, keyHeight))
                } else {
                    unit.setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                }
                unit.setTag(character)
                addView(unit)
                unit.setOnClickListener(keyClickListener)
                // A long press on space sends '_' instead of the click's ' '.
                if (character == ' ') {
                    unit.setOnLongClickListener { onSpaceLongClick(it) }
                }
                unit.setSaveEnabled(false)
                rowViews.add(unit)
            }
            rows.add(rowViews)
        }
        return rows
    }

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private fun onSpaceLongClick(v: View): Boolean {
        listener?.onKeyPressed('_')
        return true
    }

    /**
     * Builds a text key for addControlButtons whose code becomes its Char tag, so a click sends
     * that code to the listener like a letter. Text starts at min(keyWidth, keyHeight) / 1.75,
     * e.g. 70 / 1.75 = 40 px, until updateTextSizes resets it.
     */
    private fun createFunctionButton(label: String?, code: Int): Button {
        val b = Button(getContext())
        b.text = label
        b.setTextColor(textColor)
        b.gravity = Gravity.CENTER
        b.isAllCaps = false
        b.setBackgroundResource(R.drawable.key_background_img)
        b.setPadding(0, 0, 0, 0)
        b.setLayoutParams(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        b.setOnClickListener(keyClickListener)
        b.setSaveEnabled(false)
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, (min(keyWidth, keyHeight) / 1.75).toFloat())
        b.tag = code.toChar()
        return b
    }

    /**
     * Views whose tag is not a Char send nothing.
     */
    private fun onKeyClick(v: View) {
        val tag = v.tag
        if (tag is Char) {
            listener?.onKeyPressed(tag)
        }
    }

    private fun layoutKeyRows() {
        var y = paddingTop
        var row = 0
        var savedX = 0
        for (buttonRow: MutableList<View> in buttonRows) {
            var rowWidth = buttonRow.size * keyWidth
            // special keys are placed at the row edges, outside the centered keys
            if (keyRows.get(row).contains(' ')) {
                rowWidth -= (keyWidth + horizontalGap)
            }
            if (keyRows.get(row).contains('\u03e7') || keyRows.get(row).contains('$')) {
                rowWidth -= (keyWidth + horizontalGap)
            }
            // With 10 cells of width 30, gap 0, width 320 and no padding, a row holding space and
            // '$' counts 10*30 − 30 − 30 = 240 and starts at x = (320 − 240) / 2 = 40.
            var x = paddingLeft + (width - paddingLeft - paddingRight - rowWidth - (buttonRow.size - 1) * horizontalGap) / 2
            if (row > 0) {
                y += verticalGap + keyHeight
            }
            var i = 0
            for (button: View in buttonRow) {
                // The step is skipped after a left-edge special key, so the next regular key takes
                // the slot saved in savedX instead of leaving a gap.
                if (i > 0 && (keyRows.get(row)[i - 1] != '\u03e7') && (keyRows.get(row)[i - 1] != '$')) {
                    x += keyWidth + horizontalGap
                }

                // This local widens only the current key; this.keyWidth stays the base size.
                var keyWidth = keyWidth
                if (keyRows.get(row)[i] == ' ') {
                    // With width 320 and key width 30, space starts at 320 − 45 = 275 and spans 45
                    // pixels.
                    x = width - this.paddingRight - (1.5 * this.keyWidth).toInt()
                } else if (keyRows.get(row)[i] == '\u03e7' || keyRows.get(row)[i] == '$') {
                    // remember the position of the next regular key
                    savedX = x
                    x = paddingLeft
                }
                if (keyRows.get(row)[i] == ' ') {
                    keyWidth = (1.5 * keyWidth).toInt()
                } else if (keyRows.get(row)[i] == '\u03e7') {
                    keyWidth = (1.2 * keyWidth).toInt()
                } else if (keyRows.get(row)[i] == '$') {
                    keyWidth = (1.5 * keyWidth).toInt()
                }

                val totalWidth: Int
                val totalHeight: Int
                val offsetX: Int
                val offsetY: Int

                // Wordle keys are inset by a twentieth on each side, e.g. 40 wide becomes 36 drawn
                // from x + 2.
                if (wordleMode) {
                    offsetX = keyWidth / 20
                    offsetY = keyHeight / 20
                    totalWidth = keyWidth - offsetX * 2
                    totalHeight = keyHeight - offsetY * 2
                } else {
                    totalWidth = (keyWidth * 1.0).toInt()
                    totalHeight = (keyHeight * 1.0).toInt()
                    offsetX = 0
                    offsetY = 0
                }
                // Exact measure specs make each child take the computed cell whatever its own
                // layout params say.
                button.measure(
                    MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY)
                )
                button.layout(x + offsetX, y + offsetY, x + totalWidth + offsetX, y + totalHeight + offsetY)
                // Restores x so the regular keys continue where they were.
                if (keyRows.get(row)[i] == '\u03e7' || keyRows.get(row)[i] == '$') {
                    x = savedX
                }
                // Params keep the base size even for widened keys; positions come from this
                // method, not from params.
                button.layoutParams.width = this.keyWidth
                button.layoutParams.height = this.keyHeight
                button.invalidate()
                i++
            }
            row++
        }
    }

    /**
     * Row 1 holds buttons four keys wide, spaced evenly: at width 400 with key 30, two buttons are
     * 120 each, xx = (400 − 240) / 2 = 80, and they start at 40 and 240, leaving 40 on both sides.
     * Other rows use 1.2 key widths from paddingLeft, spaced by the current xx: (horizontalGap +
     * 10) * 2 before row 1, then the value computed for row 1.
     */
    private fun layoutWideRows() {
        var x: Int
        var buttonWidth: Int
        var y: Int
        val hGap = (horizontalGap + 10) * 2
        var xx = hGap
        y = paddingTop
        var row = 0
        for (buttonRow: MutableList<View> in buttonRows) {
            buttonWidth = (1.2 * keyWidth).toInt()
            x = paddingLeft
            if (row == 1) {
                buttonWidth = keyWidth * 4
                xx = (width - paddingRight - paddingLeft - buttonRow.size * buttonWidth) / 2
                x = paddingLeft + xx / 2
            }
            if (row > 0) {
                y += verticalGap + keyHeight
            }
            var i = 0
            for (button: View in buttonRow) {
                if (i > 0) {
                    x += xx + buttonWidth
                }
                button.measure(MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(keyHeight, MeasureSpec.EXACTLY))
                button.layout(x, y, x + buttonWidth, y + keyHeight)
                button.layoutParams.width = buttonWidth
                button.layoutParams.height = keyHeight
                button.invalidate()
                i++
            }
            row++
        }
    }

    /**
     * initWordleKeyboard later replaces textColor with the theme's selected color.
     */
    private fun loadThemeColors() {
        backgroundColor = ActivityUtils.getThemeColor(getContext(), R.attr.keyboardBackground)
        setBackgroundColor(backgroundColor)
        this.textColor = ActivityUtils.getThemeColor(getContext(), R.attr.controlButtonTextColor)
    }

    fun enableSpecialKeyHiding() {
        this.hideSpecialKeys = true
    }

    /**
     * Pushes the current base size into every key's params, then recomputes text sizes.
     */
    private fun applyKeySizes() {
        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                button.layoutParams.height = keyHeight
                button.layoutParams.width = keyWidth
            }
        }

        updateTextSizes()
    }

    private fun computeKeySizes() {
        val rowBuffers = KeyboardLetters.KB_GRID + keyRows
        val availableWidth = this.width - this.paddingLeft - this.paddingRight
        val availableHeight = this.height - this.paddingTop - this.paddingBottom

        val maxRows: Int = if (!buttonRows.isEmpty()) {
            buttonRows.size
        } else if (this.keyboard == null || this.keyboard!!.isBlank()) {
            3
        } else {
            2
        }
        this.keyHeight = (availableHeight - 2 * verticalGap) / maxRows
        val maxCols: Int = rowBuffers
            .map { row -> row.size + (if (row.contains(' ')) 1 else if (row.contains('\u03e7')) 1 else 0) }
            .maxOrNull()!!
        this.keyWidth = floor(1.0 * (availableWidth - (maxCols - 1) * this.horizontalGap) / maxCols).toInt()
        applyKeySizes()
    }

    /**
     * Returns the bounds, relative to this view, of the first text key whose label equals letter
     * ignoring case; gives null for non-letters, space or no match, and image keys never match.
     */
    override fun findKeyBounds(letter: String): KeyBounds? {
        if (!ActivityUtils.isLetter(letter) || " " == letter) {
            return null
        }
        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                if (button is Button) {
                    if (letter.equals(button.text.toString(), ignoreCase = true)) {
                        return KeyBounds(button.getX().toInt(), button.getY().toInt(), button.width, button.height)
                    }
                }
            }
        }
        return null
    }

    /**
     * With no rows yet, sizes are computed before createKeyRows so new keys get real params, then
     * applied again. A text key is enabled only if its label occurs in keyboard, case-sensitively,
     * so "Enter" stays enabled only when keyboard contains "Enter". Image keys are left unchanged.
     */
    fun updateEnabledKeys(keyboard: String) {
        if (this.buttonRows.isEmpty()) {
            computeKeySizes()
            val c = getContext()
            this.buttonRows = createKeyRows(c, this.keyRows)
            applyKeySizes()
            requestLayout()
        }

        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                if (button is Button) {
                    val enable = keyboard.contains(button.text)
                    button.isEnabled = enable
                    button.setTextColor(if (enable) this.textColor else this.disabledTextColor)
                    button.invalidate()
                }
            }
        }
    }

    /**
     * Turns every key on or off, as when a word-guess game has ended.
     */
    fun setKeysEnabled(enabled: Boolean) {
        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                button.isEnabled = enabled
            }
        }
    }

    /**
     * Rect of the first view in the last row, offset by this view's own X and Y; throws
     * NoSuchElementException when there are no rows or the last row is empty.
     */
    override val absoluteMenuCoordinates: Rect
        get() {
            val view = buttonRows.last().first()
            val x = (getX() + view.getX()).toInt()
            val y = (getY() + view.getY()).toInt()
            return Rect(x, y, x + view.width, y + view.height)
        }

    fun addControlButtons(hideHint: Boolean) {
        this.useAltLayout = true
        if (this.buttonRows.size < 3) {
            this.removeAllViews()
            for (buttonRow: MutableList<View> in this.buttonRows) {
                buttonRow.clear()
            }
            this.buttonRows.clear()
        }
        // Views leave both the layout and the row lists, so the rows hold exactly what is on
        // screen.
        if (this.buttonRows.isNotEmpty()) {
            for (buttonRow: MutableList<View> in this.buttonRows) {
                for (toRemove: View in buttonRow) {
                    if (toRemove.tag != '\u03e7') {
                        this.removeView(toRemove)
                    }
                }
            }
            for (buttonRow: MutableList<View> in buttonRows) {
                buttonRow.removeAll { it.tag != '\u03e7' }
            }
        } else {
            for (i in 0..2) {
                this.buttonRows.add(ArrayList<View>())
            }

            // Computed with three empty rows, so keyHeight is a third of the usable height.
            computeKeySizes()

            val requestButton = ImageButton(getContext())
            requestButton.setImageResource(R.drawable.enter)
            requestButton.setBackgroundResource(R.drawable.key_background_img)
            requestButton.setPadding(0, 0, 0, 0)
            requestButton.setOnClickListener(this.keyClickListener)
            requestButton.setSaveEnabled(false)
            requestButton.tag = '\u03e7'
            this.addView(requestButton)
            this.buttonRows[2].add(requestButton)
        }

        var buttonLabel = resources.getString(if (wordleMode) R.string.wordle_check_keyboard else R.string.check_keyboard)
        var checkButton = createFunctionButton(buttonLabel, 0x3E0)
        this.addView(checkButton)
        this.buttonRows[1].add(checkButton)

        buttonLabel = resources.getString(R.string.hint_keyboard)
        checkButton = createFunctionButton(buttonLabel, 0x3DF)
        this.addView(checkButton)
        this.buttonRows[1].add(checkButton)
        // This key (0x3DF) opens the next level; callers pass hideHint true when there is one,
        // and only then is it shown.
        if (!hideHint) {
            checkButton.visibility = GONE
        }
        requestLayout()
    }

    fun initKeyboard(keyboard: String?) {
        DebugLog.debug("initKeyboard $keyboard")
        this.removeAllViews()
        this.useAltLayout = false
        this.keyboard = keyboard
        if (keyboard != null && !keyboard.isEmpty()) {
            val keyboardLayout: MutableList<CharArray> = ArrayList<CharArray>()
            keyboardLayout.add(keyboard.uppercase(Locale.getDefault()).toCharArray())
            keyboardLayout.add(charArrayOf('\u03e7', ' '))
            this.keyRows = keyboardLayout
        }

        val c = getContext()
        this.buttonRows = createKeyRows(c, keyRows)
        computeKeySizes()
        requestLayout()
    }

    /**
     * Sets colorOptions and wordleMode before createKeyRows, which reads both.
     */
    fun initWordleKeyboard(colorOptions: GridTheme) {
        this.removeAllViews()
        this.useAltLayout = false

        val keyboardLayout = KeyboardLetters.KB_WORDLE
        this.keyRows = keyboardLayout

        this.colorOptions = colorOptions
        this.wordleMode = true
        textColor = colorOptions.selectedColor

        val c = getContext()
        this.buttonRows = createKeyRows(c, keyRows)
        computeKeySizes()
        requestLayout()
    }

    /**
     * Does not call super, so all children are placed by the two layout methods alone.
     */
    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        DebugLog.debug("onLayout %s %s", this.keyWidth, this.keyHeight)
        if (useAltLayout) {
            layoutWideRows()
        } else {
            layoutKeyRows()
        }
    }

    /**
     * Recomputing here gives the next layout pass sizes that fit the new dimensions.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        DebugLog.debug("onSizeChanged")
        computeKeySizes()
    }

    /**
     * Text is min(keyWidth, keyHeight) divided by 1.2 with large font or 1.5 otherwise: 60 by 90
     * keys give 50 or 40 px, and "Enter" gets 80 percent, 40 or 32. This overrides the sizes set
     * by createFunctionButton; image keys are skipped.
     */
    fun updateTextSizes() {
        val fontFactor = if (prefs?.isLargeFont == true) 1.2 else 1.5
        val textSize = (min(keyWidth, keyHeight) / fontFactor).toFloat()
        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                val view = button as? Button
                view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                val tag = view?.getText()
                if (tag == "Enter") {
                    view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize * 0.8).toFloat())
                }
            }
        }
    }

    /**
     * Throws unless initWordleKeyboard has set colorOptions. Each text key's Char tag is checked
     * in the order good, normal, bad, else default, and only bad and default backgrounds switch to
     * the large variants. Good and normal letters get the white color, all others selectedColor.
     */
    fun updateKeyColors(goodLetters: Set<Char>, normalLetters: Set<Char>, badLetters: Set<Char>) {
        if (this.buttonRows.isEmpty()) {
            computeKeySizes()
            val c = getContext()
            this.buttonRows = createKeyRows(c, this.keyRows)
            applyKeySizes()
            requestLayout()
        }

        val useLargeTheme = colorOptions.isLargeGrid()
        val largeBadColor = R.drawable.wordle_bad_button_large
        val regularBadColor = R.drawable.wordle_bad_button
        val regularGoodColor = R.drawable.wordle_good_button
        val regularNormalColor = R.drawable.wordle_normal_button
        val largeDefaultColor = R.drawable.wordle_button_large_img
        val regularDefaultColor = R.drawable.wordle_button

        for (buttonRow: MutableList<View> in buttonRows) {
            for (button: View in buttonRow) {
                if (button is Button) {
                    val view = button
                    val letter = view.getTag() as? Char
                    if (letter != null) {
                        val isBadLetter = badLetters.contains(letter)
                        val isGoodLetter = goodLetters.contains(letter)
                        val isNormalLetter = normalLetters.contains(letter)

                        val badColor = if (useLargeTheme) largeBadColor else regularBadColor
                        val defaultColor = if (useLargeTheme) largeDefaultColor else regularDefaultColor

                        if (isGoodLetter) {
                            view.setBackgroundResource(regularGoodColor)
                        } else if (isNormalLetter) {
                            view.setBackgroundResource(regularNormalColor)
                        } else if (isBadLetter) {
                            view.setBackgroundResource(badColor)
                        } else {
                            view.setBackgroundResource(defaultColor)
                        }

                        val textColor = if (isGoodLetter || isNormalLetter) colorOptions.getWhiteColor() else colorOptions.selectedColor
                        view.setTextColor(textColor)
                    }
                    button.invalidate()
                }
            }
        }
    }

    fun setCustomKeyboard(keys: String) {
        this.removeAllViews()
        this.useAltLayout = false
        invalidate()

        val l = ArrayList<CharArray>()

        if (keys.length > 5) {
            // first row
            val startIndexNextLine = keys.length / 2
            val first = keys.substring(0, startIndexNextLine)
            l.add(first.uppercase(Locale.getDefault()).toCharArray())

            // second row
            val second = keys.substring(startIndexNextLine, keys.length)
            l.add(second.uppercase(Locale.getDefault()).toCharArray())
        } else {
            l.add(keys.uppercase(Locale.getDefault()).toCharArray())
            l.add(CharArray(0))
        }

        // third row
        l.add(charArrayOf('\u03e7', ' '))

        this.keyRows = l

        val c = getContext()
        this.buttonRows = createKeyRows(c, keyRows)
        applyKeySizes()

        requestLayout()
    }
}
