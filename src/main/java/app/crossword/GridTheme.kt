/*
 * Holds the colours used to draw the crossword grid and its background. reloadColors fills most
 * colours from the theme attributes of the given context, and the setters can then override single
 * values in memory. Until the first reload, the gradient is yellow to orange and the other theme
 * colours are 0. The background colour and image are kept in the private "colors" preferences
 * instead, so they outlast this object. createGradient turns the two gradient colours into a
 * diagonal shader.
 */
package app.crossword

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import androidx.annotation.ColorInt
import app.crossword.ActivityUtils.getThemeColor
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import billing.RemoteConfig
import com.belmelor.android.crossword.R
import logging.DebugLog

class GridTheme(
    context: Context,
    private val remoteConfigManager: RemoteConfig,
    private val prefs: SharedPrefsSettings
) {

    private val defaultTextColor = "#FF222222".toColorInt()
    /**
     * Only the grid background colour and image are stored here; every other colour is kept in
     * memory.
     */
    private val colorPrefs = context.getSharedPreferences("colors", Context.MODE_PRIVATE)
    var lettersColor: Int = 0
        private set
    var isBlackColors = false

    @ColorInt
    private var titleColor: Int = 0

    @ColorInt
    private var accentColor: Int = 0

    @ColorInt
    var secondaryColor: Int = 0

    @ColorInt
    private var primaryColor: Int = 0

    @ColorInt
    var borderColor: Int = 0

    @ColorInt
    private var gradientStart: Int
    private var gradientEnd: Int

    @ColorInt
    private var hintColor: Int = "#757575".toColorInt()

    @ColorInt
    private val shadeColor = "#D0D0D0".toColorInt()

    @ColorInt
    private val cellColor = "#656770".toColorInt()

    @ColorInt
    private val lineColor = "#3D4054".toColorInt()

    @ColorInt
    private val whiteColor = Color.WHITE

    @ColorInt
    var selectedColor: Int = "#414A5E".toColorInt()
        private set

    @ColorInt
    var highlightColor: Int = Color.GREEN
        private set

    @ColorInt
    var warningColor: Int = "#FBC02D".toColorInt()
        private set

    @ColorInt
    var completedColor: Int = "#A4AEC4".toColorInt()
        private set

    var isRoundedCorners: Boolean = prefs.isRoundedCorners()

    var customTheme: Boolean = prefs.isCustomTheme()

    /**
     * These defaults hold until reloadColors reads the theme's gridGradientStart and
     * gridGradientEnd attributes.
     */
    init {
        gradientStart = Color.YELLOW
        gradientEnd = Color.rgb(255, 143, 0)
    }

    /**
     * Replaces all twelve colours set below, so any earlier setter calls are lost; apply custom
     * overrides after this call.
     */
    fun reloadColors(ctx: Context) {
        DebugLog.debug("reloadColors, customTheme = $customTheme")
        titleColor = getThemeColor(ctx, R.attr.colorGridTitle)
        accentColor = getThemeColor(ctx, R.attr.colorAccent)
        primaryColor = getThemeColor(ctx, R.attr.colorText)
        secondaryColor = getThemeColor(ctx, R.attr.colorTextSecondary)
        lettersColor = getThemeColor(ctx, R.attr.letterColor)
        borderColor = getThemeColor(ctx, R.attr.colorWhite)
        gradientStart = getThemeColor(ctx, R.attr.gridGradientStart)
        gradientEnd = getThemeColor(ctx, R.attr.gridGradientEnd)

        highlightColor = getThemeColor(ctx, R.attr.gridHighlightColor)
        warningColor = getThemeColor(ctx, R.attr.gridWarningColor)
        completedColor = getThemeColor(ctx, R.attr.gridCompletedColor)
        selectedColor = getThemeColor(ctx, R.attr.gridSelectedColor)
    }

    /**
     * SharedPreferences.Editor treats a null value as a removal of the key.
     */
    fun setGridBgImage(image: String?) {
        colorPrefs.edit().putString(KEY_GRID_BG_IMAGE, image).apply()
    }

    fun setGridBgColor(@ColorInt color: Int) {
        colorPrefs.edit().putInt(KEY_GRID_BG_COLOR, color).apply()
    }

    fun setPrimaryTextColor(@ColorInt color: Int) {
        primaryColor = color
    }

    fun setAccentColor(@ColorInt color: Int) {
        accentColor = color
    }

    fun setTitleColor(@ColorInt color: Int) {
        titleColor = color
    }

    fun setGradientStart(@ColorInt color: Int) {
        gradientStart = color
    }

    fun setGradientEnd(@ColorInt color: Int) {
        gradientEnd = color
    }

    fun setLetterColor(@ColorInt color: Int) {
        lettersColor = color
    }

    @VisibleForTesting
    fun createGradient(left: Float, top: Float, height: Float): LinearGradient{
        return LinearGradient(
            left, top, left + height, top + height, gradientStart, gradientEnd,
            Shader.TileMode.CLAMP
        )
    }

    fun clearGridBgImage() {
        colorPrefs.edit().remove(KEY_GRID_BG_IMAGE).apply()
    }

    fun clearGridBgColor() {
        colorPrefs.edit().remove(KEY_GRID_BG_COLOR).apply()
    }

    @ColorInt
    fun getDefaultTextColor(): Int = defaultTextColor

    @ColorInt
    fun getGridBgColor(activity: Activity?): Int {
        return getStoredGridBgColor() ?: getThemeColor(activity, R.attr.gridBg)
    }

    @ColorInt
    fun getStoredGridBgColor(): Int? = if (!colorPrefs.contains(KEY_GRID_BG_COLOR)) null
        else colorPrefs.getInt(KEY_GRID_BG_COLOR, 0)

    @ColorInt
    fun getPrimaryColor(): Int = primaryColor

    @ColorInt
    fun getAccentColor(): Int = accentColor

    @ColorInt
    fun getTitleColor(): Int = titleColor

    val definitionColor
        get() = hintColor

    fun getGridBgImage(): String? {
        var image = colorPrefs.getString(KEY_GRID_BG_IMAGE, null)
        if (image.isNullOrEmpty() && isOverlay() && getStoredGridBgColor() == null) {
            val paperIndex = remoteConfigManager.getPaperIndex()
            if (paperIndex in 1 until 8) {
                image = "file:///android_asset/paper$paperIndex.jpg"
                colorPrefs.edit().putString(KEY_GRID_BG_IMAGE, image).apply()
            }
        }
        return image
    }

    private fun isOverlay(): Boolean = SharedPrefsSettings.getOverlay() == 0

    /**
     * The array starts with the theme's gridBg, then the fourteen palette resources in listed
     * order. The LinkedHashSet drops repeated colours and keeps first-seen order, so the array can
     * hold fewer than fifteen entries.
     */
    fun getPaletteColors(activity: Activity?): IntArray {
        val colors = LinkedHashSet<Int>()
        colors.add(getThemeColor(activity, R.attr.gridBg))
        paletteColorIds.forEach {
            colors.add(ContextCompat.getColor(activity!!, it))
        }
        val result = IntArray(colors.size)
        var i = 0
        for (color in colors) {
            result[i++] = color
        }
        return result
    }

    @ColorInt
    fun getWhiteColor(): Int = whiteColor

    fun isLargeGrid(): Boolean = prefs.getTheme() == 1

    fun reset() {
        // Drops the picked colour and the saved paper image, as a new colour replaces both.
        clearGridBgColor()
        clearGridBgImage()
    }

    fun isLargeFont() = prefs.isLargeFont()

    companion object {

        // getPaletteColors returns these in this order, after the theme's own gridBg colour.
        private val paletteColorIds = intArrayOf(
            R.color.gridBgColor1,
            R.color.gridBgColor5,
            R.color.gridBgColor4,
            R.color.gridBgColor,
            R.color.gridBgColor3,
            R.color.gridBgColor2,
            R.color.gridBgColor6,
            R.color.gridBgColor7,
            R.color.gridBgColor19,
            R.color.gridBgColor17,
            R.color.gridBgColor18,
            R.color.gridBgColor8,
            R.color.gridBgColor10,
            R.color.gridBgColor9
        )
        private const val KEY_GRID_BG_IMAGE = "KEY_GRID_BG_IMAGE"
        const val KEY_GRID_BG_COLOR = "KEY_GRID_BG_COLOR"
    }
}
