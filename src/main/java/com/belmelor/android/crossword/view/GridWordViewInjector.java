/*
 * Static setters that write a SharedPrefsSettings and a GridTheme straight into a GridWordView's
 * settings and drawOptions fields, one field per call.
 */
package com.belmelor.android.crossword.view;

import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;

public final class GridWordViewInjector {
    private GridWordViewInjector() {
    }

    public static void setSettings(GridWordView instance, SharedPrefsSettings value) {
        instance.settings = value;
    }

    public static void setTheme(GridWordView instance, GridTheme value) {
        instance.drawOptions = value;
    }
}
