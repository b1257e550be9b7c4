/*
 * Puts the ad manager into CategoryListActivity's adHelper field, which must be visible from this
 * package.
 */
package main;

import app.crossword.MobileAdsManager;
import com.belmelor.android.crossword.main.CategoryListActivity;

public final class CategoryListActivityInjector {
    private CategoryListActivityInjector() {
    }

    public static void setAdManager(CategoryListActivity instance, MobileAdsManager value) {
        instance.adHelper = value;
    }
}
