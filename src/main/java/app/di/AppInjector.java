/*
 * Extends AppComponent with three more inject targets and access to the shared CrossDatabase;
 * DaggerAppComponent.Builder.build returns this type, so callers see every method.
 */
package app.di;

import app.crossword.reward.RewardChestDialog;

import com.belmelor.android.crossword.main.CategoryListActivity;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.ui.start.StartActivity;

public interface AppInjector extends AppComponent {

   void injectMainActivity(StartActivity mainActivity);
   void injectCategoryListActivity(CategoryListActivity categoryListActivity);
   void injectRewardChestDialog(RewardChestDialog rewardChestDialog);

   CrossDatabase getDatabase();

}
