/*
 * Shows a bottom sheet with one level's title and solved-word progress, plus a button that opens
 * that level for play. newInstance packs a LevelInfo into string arguments. onCreate unpacks them
 * into fields, using empty strings when an argument is missing. onViewCreated then builds both
 * texts from those fields and wires the play button, so it depends on onCreate having run first.
 * onCreateDialog makes the sheet open fully expanded.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.play.PlayActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.crossword.LevelCatalog

class LevelInfoSheet : BottomSheetDialogFragment() {
  private var levelName = ""
  private var levelFile = ""
  private var title = ""
  private var progressText = ""
  private var category = ""
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val catNullable = LevelCatalog.findCategory(
      category)
    // The category's display name is prefixed only when the catalog returns a category. For a
    // category named Animals and a level name 5, the title becomes "Animals 5"; otherwise it is
    // the bare level name.
    title = if (catNullable != null) catNullable.name + " " + levelName else levelName
    val levelTv = view.findViewById<TextView>(
      R.id.sheet_level)
    levelTv.text = getString(R.string.sheet_level,
      title)
    val progressTv = view.findViewById<TextView>(
      R.id.sheet_progress)
    progressTv.text = getString(
      R.string.sheet_progress, progressText)
    view.findViewById<View>(
      R.id.sheet_button).setOnClickListener { view1: View? ->
      val activity = requireActivity()
      // Opens the level using the category and file read in onCreate, passing false as the last
      // flag. The sheet then closes itself.
      val intent = PlayActivity.newIntent(activity, category, levelFile, false)
      startActivity(intent)
      dismiss()
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    // Runs each time the dialog is shown. It looks up the Material sheet container and forces it
    // to the expanded state; if the container isn't found, the sheet keeps its default state.
    dialog.setOnShowListener { dialogInterface: DialogInterface ->
      val bottomSheetDialog = dialogInterface as BottomSheetDialog
      val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
        R.id.design_bottom_sheet)
      if (bottomSheet != null) {
        BottomSheetBehavior.from(bottomSheet).setState(
          BottomSheetBehavior.STATE_EXPANDED)
      }
    }
    return dialog
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Each field falls back to an empty string, so the later string building never sees null.
    levelName = arguments?.getString(NAME_KEY)
      ?: ""
    levelFile = arguments?.getString(FILE_KEY)
      ?: ""
    progressText = arguments?.getString(PROGRESS_KEY)
      ?: ""
    category = arguments?.getString(CATEGORY_KEY) ?: ""
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.sheet_level_info, container, false)
  }

  companion object {
    val NAME_KEY = "ARGS_NAME"
    val FILE_KEY = "ARGS_FILE"
    val PROGRESS_KEY = "ARGS_PROGRESS"
    val CATEGORY_KEY = "ARGS_CATEGORY"
    fun newInstance(levelInfo: LevelInfo): LevelInfoSheet {
      val fragment = LevelInfoSheet()
      val args = Bundle()
      args.putString(FILE_KEY,
        levelInfo.file)
      args.putString(
        NAME_KEY, levelInfo.name)
      args.putString(
        CATEGORY_KEY, levelInfo.category)
      // Progress is stored already formatted as solved/total; for example, 3 solved words out of
      // 10 gives "3/10".
      args.putString(PROGRESS_KEY,
        levelInfo.solvedWords.toString() + "/" + levelInfo.totalWords)
      fragment.arguments = args
      return fragment
    }
  }
}
