/*
 * Looks up a category by id with a linear scan of LevelCatalog's default categories, returning the
 * first match, or null if none matches.
 */
package app.crossword;

import com.belmelor.android.crossword.db.DbCategory;

import java.util.List;

public abstract class CategoryFinder {
    public static DbCategory findCategoryById(String id) {
        final List<DbCategory> categories = LevelCatalog.getDefaultCategories();
        for (DbCategory cat : categories) {
            if (cat.id.equals(id)) {
                return cat;
            }
        }
        return null;
    }
}
