/*
 * A single static setter that puts analytics into WordEntryDialog's wrapper field.
 */
package dialogs;

import analytics.AnalyticsWrapper;

public final class WordEntryDialogInjector {
    private WordEntryDialogInjector() {
    }

    public static void setAnalytics(WordEntryDialog instance, AnalyticsWrapper value) {
        instance.wrapper = value;
    }
}
