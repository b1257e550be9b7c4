/*
 * Static setters put a database and an event logger into a ClueDialog's fields. Each call
 * overwrites whatever value the field held before.
 */
package dialogs;

import analytics.AnalyticsWrapper;
import com.belmelor.android.crossword.db.CrossDatabase;

public final class ClueDialogInjector {
    private ClueDialogInjector() {
    }

    public static void setDatabase(ClueDialog instance, CrossDatabase value) {
        instance.database = value;
    }

    public static void setAnalytics(ClueDialog instance, AnalyticsWrapper value) {
        instance.analytics = value;
    }
}
