/*
 * Keeps the used promo codes in a private preferences file under one key. isUsed splits that text
 * on commas, and markUsed appends a code after a comma. getPromos and setPromos move the whole
 * text at once.
 */
package promo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * The promo codes already used, kept as one comma-separated text that also travels in the cloud
 * save.
 */
public class PromoPrefs {
    private static final String KEY_PROMOS = "promos";
    private final SharedPreferences prefs;

    public PromoPrefs(Context context) {
        prefs = context.getSharedPreferences("promo", Context.MODE_PRIVATE);
    }

    public String getPromos() {
        return prefs.getString(KEY_PROMOS, "");
    }

    public void setPromos(String promos) {
        // A null is stored as an empty text, so getPromos never returns null.
        prefs.edit().putString(KEY_PROMOS, promos == null ? "" : promos).apply();
    }

    public boolean isUsed(String code) {
        // Matches whole codes only. With "A1,B2" stored, "B2" is found, but "B" and "A1,B2" are
        // not.
        return Arrays.asList(getPromos().split(",")).contains(code);
    }

    /**
     * The code is appended even if it is already stored.
     */
    public void markUsed(String code) {
        String promos = getPromos();
        setPromos(promos.isEmpty() ? code : promos + "," + code);
    }
}
