/*
 * Static helpers used across screens: theme colour lookup, store, share and mail intents, keyboard
 * control, string and list checks, stream and file reading, and level-file writing. Helpers that
 * take no Context use the application context stored by init. init must therefore run before
 * readAssetFile, writeLevelFile, removeLevelFile or the no-argument isTablet, or these fail on a
 * null context. Level files live in a per-category folder given by LevelCatalog, one name.json per
 * level.
 */
package app.crossword;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Small helpers for text, files and screens. File helpers work in the app's files folder and
 * assets, which init gives them.
 */
public abstract class ActivityUtils {
    /**
     * An application context rather than an activity, so holding it in a static field keeps no
     * screen alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static int getThemeColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // An attribute that points to a colour resource is read through ContextCompat. One holding
        // a literal colour returns value.data directly.
        return value.resourceId != 0 ? androidx.core.content.ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * Opens the store page of the app with the given package, in the web when no store app is
     * there.
     */
    public static void openAppPage(android.app.Activity activity, String packageName) {
        try {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static android.util.DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String sanitize(String s) {
        // Null stays null. Otherwise only surrounding whitespace is removed.
        return s == null ? null : s.trim();
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean hasItems(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Whitespace is trimmed first, so " 42 " gives 42. Null, empty or non-numeric text, or a
     * number beyond int range, gives def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean supportsRoundedCorners() {
        return true;
    }

    public static boolean isErrnoExceptionAvailable() {
        return true;
    }

    public static String readAssetFile(String path) {
        // Any read failure, including a missing asset, gives null.
        try (InputStream in = appContext.getAssets().open(path)) {
            return readStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of dir/name, or null when the file does not exist.
     */
    public static String readFile(File dir, String name) throws IOException {
        File file = new File(dir, name);
        // A missing file gives null, but a file that exists and cannot be read throws.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readStream(in);
        }
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Copies in 8 KB chunks until the end of the stream, then decodes all the bytes as UTF-8
        // at once. A multi-byte character split across two chunks therefore still decodes
        // correctly.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void writeLevelFile(String name, String category, String json) throws IOException {
        File dir = LevelCatalog.getLevelsFile(category, appContext);
        // A false result from mkdirs is an error only when the folder still does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".json");
        // The JSON goes to a temporary file first and is renamed only once fully written, so a
        // failure mid-write leaves any existing name.json untouched.
        File tmp = new File(dir, name + ".json.tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot write " + file);
        }
    }

    public static void removeLevelFile(String file, String category) {
        // A failed delete is ignored, and a missing file is not an error.
        new File(LevelCatalog.getLevelsFile(category, appContext), file + ".json").delete();
    }

    public static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there. A folder's children are deleted before the folder itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static int dp(int value) {
        // Uses the system display metrics rather than a Context, and rounds. For example, 12 dp at
        // density 2.625 is 31.5, which rounds to 32 px.
        return Math.round(value * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Scales each colour channel by factor and keeps alpha, so 0.5 turns a red of 200 into 100.
     * Channels are not clamped, so factor is expected to stay between 0 and 1.
     */
    public static int darkenColor(int color, float factor) {
        return android.graphics.Color.argb(android.graphics.Color.alpha(color),
                Math.round(android.graphics.Color.red(color) * factor),
                Math.round(android.graphics.Color.green(color) * factor),
                Math.round(android.graphics.Color.blue(color) * factor));
    }

    public static boolean isLollipopOrHigher() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From Android 15 on, screens draw edge to edge and the system bars take no colour.
     */
    public static boolean isNewApi() {
        return android.os.Build.VERSION.SDK_INT >= 35;
    }

    public static void applyFullscreen(boolean fullscreen, android.view.Window window) {
        if (fullscreen) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static boolean isTablet() {
        return isTablet(appContext);
    }

    /**
     * A feedback text worth sending: more than five characters.
     */
    public static boolean isValidText(String text) {
        // Whitespace does not count: " hello " has five characters after trimming and is rejected.
        return text != null && text.trim().length() > 5;
    }

    /**
     * Categories whose levels are not listed in a level grid.
     */
    public static boolean isHiddenType(String type) {
        // A type that LevelCatalog finds no category for counts as hidden.
        return LevelCatalog.findCategory(type) == null;
    }

    /**
     * Lays the theme the attribute names over the activity's own, for the dialogs it shows next.
     */
    public static void applyDialogTheme(android.app.Activity activity, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        // Only an attribute that resolves to a style resource is applied. force=true lets that
        // style replace values already in the theme.
        if (activity.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            activity.getTheme().applyStyle(value.resourceId, true);
        }
    }

    public static void setupDialog(android.app.Dialog dialog, android.content.res.Resources resources) {
        // The transparent window background lets the dialog's own layout draw its shape.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    public static void shareText(android.app.Activity activity, String text) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(android.content.Intent.EXTRA_TEXT, text);
        // A chooser with no title lets the user pick the sharing app each time.
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }

    public static void share(android.app.Activity activity) {
        shareText(activity, activity.getString(com.belmelor.android.crossword.R.string.share_app_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    /**
     * Opens the app's store page; the first time, the player gets the hints for rating.
     */
    public static void rateApp(android.app.Activity activity, SharedPrefsSettings prefs, int hints) {
        openAppPage(activity, activity.getPackageName());
        // The flag is set right after the hints are added, so later calls only open the store
        // page.
        if (!prefs.isAskRateShown()) {
            prefs.addHints(hints);
            prefs.markAppRateShown();
        }
    }

    /**
     * Opens the mail app with a message to the developers.
     */
    public static void sendFeedback(android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:"))
                .putExtra(android.content.Intent.EXTRA_SUBJECT,
                        activity.getString(com.belmelor.android.crossword.R.string.feedback_title));
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }

    public static void showKeyboard(android.view.View view) {
        // Focus is requested first because the input method shows only for a focused view.
        view.requestFocus();
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(android.view.View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(android.app.Activity activity) {
        android.view.View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token is used, which still closes the
        // keyboard for that window.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * True on a screen of at least 600 dp on its short side.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the text is a single letter.
     */
    public static boolean isLetter(String s) {
        // True only for exactly one character that Character.isLetter accepts, so "ab", "1" and
        // null give false.
        return s != null && s.length() == 1 && Character.isLetter(s.charAt(0));
    }
}
