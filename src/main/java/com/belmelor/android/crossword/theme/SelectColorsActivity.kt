/*
 * Builds its layout in code: a fixed toolbar over a scrolling column with palette swatches, paper
 * swatches, a custom-colour entry and a switch. A palette swatch, a paper or a colour from the
 * picker writes one background into GridTheme, clears the other kind, reports the choice to
 * analytics and closes the screen. The switch instead writes its state to both SharedPrefsSettings
 * and GridTheme and leaves the screen open.
 */
package com.belmelor.android.crossword.theme

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsWrapper
import app.crossword.ActivityUtils
import app.crossword.GridTheme
import app.crossword.SharedPrefsSettings
import app.crossword.ui.BaseActivity
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

/**
 * The grid's colours and background: a colour from the palette, a paper background, a custom
 * colour from the colour picker, and the custom-theme switch. Each choice is stored in GridTheme,
 * which the grid reads when it is shown again.
 */
class SelectColorsActivity : BaseActivity(), ColorPickerDialogListener {
    lateinit var colorOptions: GridTheme
    lateinit var remoteConfig: RemoteConfig
    lateinit var prefs: SharedPrefsSettings
    lateinit var analyticsWrapper: AnalyticsWrapper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).appComponent.injectSelectColorsActivity(this)
        val content = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(this)
        content.addView(toolbar)
        setContentView(content)
        setSupportActionBar(toolbar)
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and closes the screen
        // without storing a choice.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_grid_colors)

        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val pad = ActivityUtils.dp(16)
            setPadding(pad, pad, pad, pad)
        }
        content.addView(ScrollView(this).apply { addView(body) })

        body.addView(label(R.string.grid_colors))
        val colors = grid()
        for (color in colorOptions.getPaletteColors(this)) {
            // Each click handler captures its own color, so a tap stores exactly that palette
            // entry.
            colors.addView(swatch(GradientDrawable().apply { setColor(color); cornerRadius = 8f }) {
                selectColor(color)
            })
        }
        body.addView(colors)

        body.addView(label(R.string.grid_papers))
        val papers = grid()
        // The stored value is the asset url of the paper, while the decoded drawable only feeds
        // the swatch; with PAPERS = 7 the loop covers paper1.jpg to paper7.jpg.
        for (i in 1..PAPERS) {
            val path = "file:///android_asset/paper$i.jpg"
            // use closes the asset stream once decoded; a missing file makes assets.open throw and
            // onCreate fail.
            val image = assets.open("paper$i.jpg").use { Drawable.createFromStream(it, null) }
            papers.addView(swatch(image) { selectPaper(path) })
        }
        body.addView(papers)

        body.addView(TextView(this).apply {
            setText(R.string.custom_color)
            setPadding(0, ActivityUtils.dp(16), 0, ActivityUtils.dp(16))
            setOnClickListener { showColorPicker() }
        })

        body.addView(SwitchCompat(this).apply {
            setText(R.string.custom_theme)
            // The saved state is set before the listener is attached, so restoring it writes
            // nothing back to prefs or GridTheme.
            isChecked = prefs.isCustomTheme
            setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
                prefs.setCustomTheme(checked)
                colorOptions.customTheme = checked
            }
        })
    }

    private fun label(text: Int) = TextView(this).apply {
        setText(text)
        setPadding(0, ActivityUtils.dp(8), 0, ActivityUtils.dp(8))
    }

    /**
     * With COLUMNS = 5, the seven papers fill one row of five and a second row of two.
     */
    private fun grid() = GridLayout(this).apply { columnCount = COLUMNS }

    /**
     * Every swatch is a 48dp square with 4dp margins, cropped to fill; a null drawable still gives
     * a clickable empty square.
     */
    private fun swatch(image: Drawable?, onClick: () -> Unit): View {
        val size = ActivityUtils.dp(48)
        val margin = ActivityUtils.dp(4)
        return ImageView(this).apply {
            setImageDrawable(image)
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = GridLayout.LayoutParams().apply {
                width = size
                height = size
                setMargins(margin, margin, margin, margin)
            }
            setOnClickListener { onClick() }
        }
    }

    private fun selectColor(color: Int) {
        // The image is cleared before the colour is set, the mirror of selectPaper; the analytics
        // flag is false here and true for a paper.
        colorOptions.clearGridBgImage()
        colorOptions.setGridBgColor(color)
        analyticsWrapper.backgroundSelected(false)
        finish()
    }

    private fun selectPaper(path: String) {
        colorOptions.clearGridBgColor()
        colorOptions.setGridBgImage(path)
        analyticsWrapper.backgroundSelected(true)
        finish()
    }

    private fun showColorPicker() {
        // The picker opens on the current grid colour, offers only the custom type and hides the
        // alpha slider.
        ColorPickerDialog.newBuilder()
            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
            .setColor(colorOptions.getGridBgColor(this))
            .setShowAlphaSlider(false)
            .setDialogTitle(R.string.cp_title)
            .show(this)
    }

    override fun onColorSelected(dialogId: Int, color: Int) {
        // A picked colour takes the same path as a palette swatch, so the screen closes after it.
        selectColor(color)
    }

    /**
     * Cancelling the picker stores nothing and keeps this screen open.
     */
    override fun onDialogDismissed(dialogId: Int) {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private companion object {
        const val PAPERS = 7
        const val COLUMNS = 5
    }
}
