package main;

import app.crossword.AdManager2;
import com.belmelor.android.crossword.main.CategoryListActivity;

public final class CategoryListActivityInjector {
    private CategoryListActivityInjector() {
    }

    public static void setAdManager(CategoryListActivity instance, AdManager2 value) {
        instance.adHelper = value;
    }
}
