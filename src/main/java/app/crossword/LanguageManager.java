/*
 * Keeps the app language: the saved value is read lazily from settings and cached in a volatile
 * field, and getLanguage falls back to the device locale when nothing is saved. setLanguage makes
 * the language the default Locale and saves it. init must run first, since setLanguage uses
 * settings without a null check.
 */
package app.crossword;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public abstract class LanguageManager {
    private static final String[] supportedLanguages = {"", "", "", "", "", "", "", "", ""};
    private static volatile String cachedLanguage = null;
    private static SharedPrefsSettings settings;

    public static String getLanguage() {
        String language = getSavedLanguage();
        if (TextUtils.isEmpty(language)) {
            Locale loc = Locale.getDefault();
            if (loc != null) {
                String lang = loc.getLanguage();
                for (String supportedLanguage : supportedLanguages) {
                    if (lang.contains(supportedLanguage)) {
                        language = supportedLanguage;
                        break;
                    }
                }
            }
            if (ActivityUtils.isNotEmpty(language)) {
                setLanguage(language);
            }
        }
        return language;
    }

    public static String getSavedLanguage() {
        // Before init, or while settings holds no locale, this returns null and nothing is cached.
        if (cachedLanguage == null && settings != null) {
            cachedLanguage = settings.getLocale();
        }
        return cachedLanguage;
    }

    public static void init(Context ctx, SharedPrefsSettings settings) {
        LanguageManager.settings = settings;
        String language = getSavedLanguage();
        if (ActivityUtils.isNotEmpty(language)) {
            setLanguage(language);
        }
    }

    public static void setLanguage(String language) {
        Locale newLocale = new Locale(language);
        Locale.setDefault(newLocale);
        // The cache is cleared rather than set, so the next read comes from settings again.
        cachedLanguage = null;
        settings.setLocale(language);
    }
}
