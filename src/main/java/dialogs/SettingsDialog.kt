/*
 * Shows the in-game settings panel: a sound toggle, a grid color picker and buttons that hand
 * actions back to the hosting activity. onCreate injects the preference, ad, theme, config and
 * analytics objects from the application component and reads the mini flag. onCreateView then
 * binds the layout, tints the optional circle and wires each button. Actions other than sound and
 * color go through SettingsListener, which is set only when the attached context implements it and
 * cleared in onDetach. Each call to it is null-safe. In mini mode six buttons are hidden.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsWrapper
import billing.RemoteConfig
import com.belmelor.android.crossword.App
import com.belmelor.android.crossword.R
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import app.crossword.MobileAdsManager
import app.crossword.GridTheme
import app.crossword.SharedPrefsSettings
import app.crossword.ViewAnimations
import databinding.DialogSettingsBinding
import javax.inject.Inject

class SettingsDialog : DialogFragment() {
  @Inject
  lateinit var prefs: SharedPrefsSettings

  @Inject
  lateinit var adHelper: MobileAdsManager

  @Inject
  lateinit var colorOptions: GridTheme

  @Inject
  lateinit var remoteConfig: RemoteConfig

  @Inject
  lateinit var analytics: AnalyticsWrapper

  /**
   * Holds the host activity as a callback. It stays null when the host doesn't implement
   * SettingsListener; the listener buttons then do nothing beyond their own dismiss calls.
   */
  private var listener: SettingsListener? = null
  private var colorDialog: AlertDialog? = null
  private var miniMode = false

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  override fun onStop() {
    super.onStop()
    colorDialog?.dismiss()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    val window = dialog.window!!
    // The transparent window background leaves only the inflated layout's own background visible.
    window.setBackgroundDrawableResource(android.R.color.transparent)
    return dialog
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is SettingsListener) {
      listener = context
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    /* obtain resources for DI */
    ((requireContext().applicationContext as App).appComponent).injectSettingsDialog(
      this
    )
    // Without arguments, miniMode stays false and the full set of buttons is shown.
    when (val b = arguments) {
      null -> {}
      else -> {
        miniMode = b.getBoolean("mini")
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    val binding = DialogSettingsBinding.inflate(
      inflater, container, false
    )
    val view = binding.root

    dialog?.window?.apply { requestFeature(Window.FEATURE_NO_TITLE) }

    val circle: View? = view.findViewById(R.id.event_button_bg)
    arguments?.getInt("color")?.let {
        if (circle != null) {
          (circle.background as GradientDrawable).setColor(it)
        }
      }

    binding.switchSound.isChecked = prefs.isSound
    // The row button flips the switch and saves the new state to prefs. It also keeps ad audio in
    // step: volume 0.5 and unmuted when sound is on, volume 0 and muted when off.
    binding.btnSound.setOnClickListener {
      binding.switchSound.isChecked = !binding.switchSound.isChecked
      prefs.isSound = binding.switchSound.isChecked
      adHelper.setVolume(if (binding.switchSound.isChecked) 0.5f else 0f)
      adHelper.setMuted(!binding.switchSound.isChecked)
    }

    binding.btnClose.setOnClickListener { dismiss() }

    binding.btnClearLevel.setOnClickListener {
      listener?.onColorsEditorClicked(this)
    }

    binding.btnInfo.setOnClickListener { listener?.onHelpClicked() }
    binding.btnHelp.setOnClickListener { onBackgroundChosen() }
    // Reset notifies the host first and then closes; the back button below closes first and then
    // notifies.
    binding.btnReset.setOnClickListener {
      listener?.onClearLevelClicked()
      dismiss()
    }
    binding.btnMoreSettings.setOnClickListener { listener?.onMoreSettingsClicked(this) }
    binding.btnBack.setOnClickListener {
      dismiss()
      listener?.onBackClicked()
    }

    binding.btnGridColor.setOnClickListener { showColorPicker() }

    // Hides six buttons in mini mode. The sound, close, info, reset and grid color buttons stay
    // wired.
    if (miniMode) {
      ViewAnimations.setVisible(binding.btnChangeBgOld, false)
      ViewAnimations.setVisible(binding.btnColorsEditor, false)
      ViewAnimations.setVisible(binding.btnHelp, false)
      ViewAnimations.setVisible(binding.btnClearLevel, false)
      ViewAnimations.setVisible(binding.btnMoreSettings, false)
      ViewAnimations.setVisible(binding.btnBack, false)
    }
    return view
  }

  private fun onBackgroundChosen() {
    listener?.onChangeBackground(this)
  }

  // Opens the color picker preset with the current grid colors, then closes this dialog.
  private fun showColorPicker() {
    val host = activity
    // The picker offers the theme palette as presets and also allows custom colors. The alpha
    // slider and shade rows are turned off, and the selected-button label reads cancel.
    val defaultColor = colorOptions.getGridBgColor(host)
    ColorPickerDialog.newBuilder()
      .setDialogType(ColorPickerDialog.TYPE_PRESETS)
      .setAllowCustom(true).setPresets(
        colorOptions.getPaletteColors(host)
      )
      .setColor(defaultColor).setShowAlphaSlider(false).setShowColorShades(false)
      .setDialogTitle(R.string.cp_title)
      .setCustomButtonText(R.string.custom)
      .setPresetsButtonText(R.string.presets)
      .setSelectedButtonText(R.string.cancel)
      .show(host)
    // The picker is shown through the host activity rather than as a child of this dialog, so it
    // stays up after this dialog closes.
    dismiss()
  }

  interface SettingsListener {
    fun onBackClicked()
    fun onHelpClicked()
    fun onMoreSettingsClicked(dialog: SettingsDialog)
    fun onClearLevelClicked()
    fun onColorsEditorClicked(dialog: SettingsDialog)
    fun onChangeBackground(dialog: SettingsDialog)
  }

  companion object {
    /**
     * The color is stored only when one is given. The mini flag is always stored and defaults to
     * false.
     */
    fun newInstance(color: Int?, mini: Boolean = false): SettingsDialog {
      val fragment = SettingsDialog()
      val args = Bundle()
      if (color != null) {
        args.putInt("color", color)
      }
      args.putBoolean("mini", mini)
      fragment.arguments = args
      return fragment
    }
  }
}
