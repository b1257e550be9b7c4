package app.di;

import app.crossword.reward.RewardChestDialog;

import com.belmelor.android.crossword.main.CategoryListActivity;
import com.belmelor.android.crossword.main.MainActivity;

/**
 * Adds three more injection targets to AppComponent. DaggerAppComponent implements this wider
 * interface.
 */
public interface AppInjector extends AppComponent {

   void injectMainActivity(MainActivity mainActivity);
   void injectCategoryListActivity(CategoryListActivity categoryListActivity);
   void injectDialog(RewardChestDialog dialog);

}
