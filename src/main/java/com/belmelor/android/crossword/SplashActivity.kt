package com.belmelor.android.crossword

import android.content.Intent
import androidx.core.app.TaskStackBuilder
import base.ThemedActivity
import com.belmelor.android.crossword.main.CategoryListActivity
import com.belmelor.android.crossword.ui.start.StartActivity
import com.belmelor.android.crossword.play.PlayActivity
import app.crossword.LevelCatalog

class SplashActivity : ThemedActivity() {
	override fun openNextScreen() {
		// Finishing first keeps the splash screen out of the back stack.
		finish()
		
		val lastCategoryId = levelState().lastCategoryId()
		// The tutorial path runs only when the last category id matches a known category; otherwise
		// the main screen opens.
		val hasLastCategory = LevelCatalog.getDefaultCategories().any { it.id == lastCategoryId }
		
		// First run with nothing solved: open the tutorial level on top of main and category screens
		if (progress().isFirstRun() && progress().solvedCount() == 0 && hasLastCategory) {
			val playIntent = PlayActivity.newIntent(this, lastCategoryId, "1", false).apply {
				putExtra("tutor", true)
			}
			// Back from the tutorial level returns to the category list, then to the main screen.
			TaskStackBuilder.create(this)
				.addNextIntent(Intent(this, StartActivity::class.java))
				.addNextIntent(CategoryListActivity.newIntent(this, lastCategoryId))
				.addNextIntent(playIntent)
				.startActivities()
		} else {
			startActivity(Intent(this, StartActivity::class.java))
		}
	}
}
