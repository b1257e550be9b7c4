/*
 * Persists user options, counters and flags in the default SharedPreferences under fixed string
 * keys, with some defaults taken from RemoteConfig, and implements GameSettings for the game's
 * input options. All instances share one static SharedPreferences captured from the first Context
 * passed in, and the static accessors read it directly, so they need an instance to have been
 * built first. Writes use apply(), which updates memory at once and saves to disk in the
 * background. The hint count and the hide-solved flag are also pushed into BehaviorSubjects, so
 * subscribers get the current value at once and later changes made through the notifying methods.
 */
package app.crossword;

import billing.RemoteConfig;

import io.reactivex.subjects.BehaviorSubject;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belmelor.android.crossword.core.GameSettings;

import java.util.Locale;

import io.reactivex.Observable;

import androidx.core.util.Pair;

public final class SharedPrefsSettings implements GameSettings {

    /**
     * Set by the first constructor call and then shared by all instances and the static methods;
     * Contexts passed in later are ignored.
     */
    private static SharedPreferences defaultPrefs;
    private final SharedPreferences prefs;
    private final RemoteConfig config;
    /**
     * Replays the latest hint count to new subscribers. It is fed by the constructor, resetHints,
     * addHints, addHintsCount with notify set, and syncHintsRelay.
     */
    private final BehaviorSubject<Integer> hintsRelay = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> hideSolvedRelay = BehaviorSubject.create();

    public SharedPrefsSettings(Context c, RemoteConfig config) {
        this.config = config;
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        }
        prefs = defaultPrefs;
        // Seeds both relays so a first subscriber gets a value immediately instead of waiting for
        // a change.
        syncHintsRelay();
        hideSolvedRelay.onNext(isHideSolved());
    }

    public void setClosedAdsCount(int v) {
        prefs.edit().putInt("k_intw", v).apply();
    }

    public int getClosedAdsCount() {
        return prefs.getInt("k_intw", 0);
    }

    public void setKeepScreenOn(boolean v) {
        prefs.edit().putBoolean("k_keepscrn", v).apply();
    }

    public boolean isKeepScreenOn() {
        return prefs.getBoolean("k_keepscrn", true);
    }

    public void setCmrlns(boolean v) {
        prefs.edit().putBoolean("K_OPT_CMRLNS", v).apply();
    }

    public boolean isCmrlns() {
        return prefs.getBoolean("K_OPT_CMRLNS", false);
    }

    @Override
    public boolean isSkipFilledSquaresOnKeyEnter() {
        // Shares its key with setSkipFilledSquares, which is the setter for this GameSettings
        // option.
        return prefs.getBoolean("K_OPT_CWOKSF", false);
    }

    public void setSkipFilledSquares(boolean v) {
        prefs.edit().putBoolean("K_OPT_CWOKSF", v).apply();
    }

    @Override
    public boolean isJumpToNextWordAtTheEnd() {
        return prefs.getBoolean("K_OPT_CWJTNE", false);
    }

    public void setJumpToNextWordAtTheEnd(boolean v) {
        prefs.edit().putBoolean("K_OPT_CWJTNE", v).apply();
    }

    public String getLocale() {
        // A null result means no locale has been stored.
        return prefs.getString("K_LOCALE", null);
    }

    public void setLocale(String value) {
        prefs.edit().putString("K_LOCALE", value).apply();
    }

    public boolean isFullscreen() {
        return prefs.getBoolean("pref_key_fullscreen", false);
    }

    public void setFullscreen(boolean v) {
        prefs.edit().putBoolean("pref_key_fullscreen", v).apply();
    }

    @Override
    public boolean isClearBadWord() {
        return prefs.getBoolean("CLR_IND_WD", false);
    }

    public int getDefaultSetting() {
        // Not stored locally; the value comes straight from remote config.
        return config.getDefaultSetting();
    }

    public void setClearBadWord(boolean v) {
        prefs.edit().putBoolean("CLR_IND_WD", v).apply();
    }

    @Override
    public boolean isLockSolvedWords() {
        // Locking solved words defaults to on.
        return prefs.getBoolean("k_lsw", true);
    }

    public void setLockSolvedWords(boolean v) {
        prefs.edit().putBoolean("k_lsw", v).apply();
    }

    @Override
    public boolean isJumpToFirstEmptyInWordEnd() {
        return prefs.getBoolean("K_OPT_JTFESAWE", false);
    }

    public void setJumpToFirstEmptyInWordEnd(boolean v) {
        prefs.edit().putBoolean("K_OPT_JTFESAWE", v).apply();
    }

    @Override
    public boolean isSelectFirstEmptyCellOnWordSelection() {
        // Written by setSelectFirstEmptyCell and defaults to off.
        return prefs.getBoolean("SEL_FIR_EMP_CELL", false);
    }

    public void setSelectFirstEmptyCell(boolean v) {
        prefs.edit().putBoolean("SEL_FIR_EMP_CELL", v).apply();
    }

    @Override
    public boolean isCustomKeyboard() {
        // Reads defaultPrefs, which is the same object as prefs; the custom keyboard defaults to
        // on.
        return defaultPrefs.getBoolean("pref_key_keyboard", true);
    }

    public void setCustomKeyboard(boolean v) {
        prefs.edit().putBoolean("pref_key_keyboard", v).apply();
    }

    public boolean isHideSolved() {
        return prefs.getBoolean("KEY_HIDE_SOLVED", false);
    }

    public void setHideSolved(boolean v) {
        prefs.edit().putBoolean("KEY_HIDE_SOLVED", v).apply();
        // Emits after storing, so subscribers to getHideSolvedObservable see the new value; no
        // other setter here feeds a relay.
        hideSolvedRelay.onNext(v);
    }

    public boolean isBlackColors() {
        // The remote-config default applies only until the user stores a choice.
        final boolean defValue = config.isBlackColorsDefault();
        return prefs.getBoolean("K_OPT_BLACK_C", defValue);
    }

    public void setBlackColors(boolean v) {
        prefs.edit().putBoolean("K_OPT_BLACK_C", v).apply();
    }

    public boolean isRoundedCorners() {
        final boolean defValue = config.isRoundedCornersDefault();
        // Device support is checked first, so an unsupported device reports false whatever was
        // stored.
        return ActivityUtils.supportsRoundedCorners() && prefs.getBoolean("K_OPT_ROUNDED_C", defValue);
    }

    public void setRoundedCorners(boolean b) {
        prefs.edit().putBoolean("K_OPT_ROUNDED_C", b).apply();
    }

    public boolean isSoundC() {
        return prefs.getBoolean("K_OPT_SOUND_C", true);
    }

    public void setSoundC(boolean b) {
        prefs.edit().putBoolean("K_OPT_SOUND_C", b).apply();
    }

    public boolean isSound() {
        return prefs.getBoolean("KEY_SOUND", true);
    }

    public void setSound(boolean v) {
        prefs.edit().putBoolean("KEY_SOUND", v).apply();
    }

    public static int getThemeStatic() {
        // Static twin of getTheme on the same KEY_THEME key, for callers without an instance;
        // defaultPrefs must already have been set by a constructor.
        return defaultPrefs.getInt("KEY_THEME", 0);
    }

    /**
     * True through the first session, the one App.onCreate counted first.
     */
    public boolean isFirstLaunch() {
        // For example, a session count of 0 or 1 gives true, and 2 gives false.
        return sessionCount() <= 1;
    }

    public int sessionCount() {
        return prefs.getInt("K_SESSIONS", 0);
    }

    public void addSession() {
        // A read-then-write increment of K_SESSIONS that starts from 0 when the key is absent.
        prefs.edit().putInt("K_SESSIONS", sessionCount() + 1).apply();
    }

    public boolean isLevelSuggestionEnabled() {
        return prefs.getBoolean("K_LVL_SUGGEST", true);
    }

    public static int getOverlay() {
        return defaultPrefs.getInt("K_OVERLAY", 0);
    }

    public int getTheme() {
        return prefs.getInt("KEY_THEME", 0);
    }

    public void setTheme(int t) {
        prefs.edit().putInt("KEY_THEME", t).apply();
    }

    public boolean isKeyboardVibro() {
        final boolean def = config.isKeyboardVibroDefault();
        return defaultPrefs.getBoolean("pref_key_keyboard_vibro", def);
    }

    public void setKeyboardVibro(boolean v) {
        prefs.edit().putBoolean("pref_key_keyboard_vibro", v).apply();
    }

    /**
     * Returns def when no version was stored; like setVersion, it needs defaultPrefs to have been
     * set by a constructor.
     */
    public static int getVersion(int def) {
        return defaultPrefs.getInt("prefs_key_version", def);
    }

    public static void setVersion(int version) {
        defaultPrefs.edit().putInt("prefs_key_version", version).apply();
    }

    public boolean isAppShared() {
        return prefs.getBoolean("APP_SHARE", false);
    }

    public void markAppShared() {
        prefs.edit().putBoolean("APP_SHARE", true).apply();
    }

    public boolean isFeedbackSent() {
        return prefs.getBoolean("feedback_was_sent", false);
    }

    public void markFeedbackSent() {
        prefs.edit().putBoolean("feedback_was_sent", true).apply();
    }

    public boolean isDlgPsfwShown() {
        return prefs.getBoolean("dlgpsfw", false);
    }

    public void markDlgPsfwShown() {
        prefs.edit().putBoolean("dlgpsfw", true).apply();
    }

    public boolean isAskRateShown() {
        return prefs.getBoolean("ask_rate_was_was_shown", false);
    }

    public void markAppRateShown() {
        prefs.edit().putBoolean("ask_rate_was_was_shown", true).apply();
    }

    public long getAskRateTime() {
        return prefs.getLong("ask_rate_nt", 0);
    }

    public void setAskRateTime(long ask_rate_nt) {
        prefs.edit().putLong("ask_rate_nt", ask_rate_nt).apply();
    }

    public boolean isPromptHintShown() {
        return prefs.getBoolean("KEY_prompt_hint_was_shown", false);
    }

    public void markPromptHintShown() {
        prefs.edit().putBoolean("KEY_prompt_hint_was_shown", true).apply();
    }

    public int getHints() {
        // Starts at 10 when nothing is stored; resetHints writes that value back.
        return prefs.getInt("KEY_HINTS_COUNT", 10);
    }

    public void resetHints() {
        prefs.edit().putInt("KEY_HINTS_COUNT", 10).apply();
        syncHintsRelay();
    }

    public int addHints(int hintsCount) {
        return addHintsCount(hintsCount, true);
    }

    /**
     * Adds to the stored count, so 10 stored plus 3 gives 13, which is saved and returned, and a
     * negative argument subtracts. With notify false the relay keeps its old value until
     * syncHintsRelay or another notifying call.
     */
    public int addHintsCount(int hintsCount, boolean notify) {
        final int result = getHints() + hintsCount;
        prefs.edit().putInt("KEY_HINTS_COUNT", result).apply();
        if (notify) {
            hintsRelay.onNext(result);
        }
        return result;
    }

    public void syncHintsRelay() {
        // Re-emits the stored count, for example after addHintsCount was called with notify false.
        hintsRelay.onNext(getHints());
    }

    public Observable<Integer> getHintsObservable() {
        // hide() exposes only the Observable side, so callers cannot push values into the relay.
        return hintsRelay.hide();
    }

    public int getHintUsedCount() {
        return prefs.getInt("HINT_USED_COUNT", 0);
    }

    public void incrementHintUsedCount() {
        int count = getHintUsedCount();
        prefs.edit().putInt("HINT_USED_COUNT", count + 1).apply();
    }

    public boolean isMenuOpened() {
        return prefs.getBoolean("KEY_menu_was_opened", false);
    }

    public void markMenuOpened() {
        prefs.edit().putBoolean("KEY_menu_was_opened", true).apply();
    }

    public boolean isSidePanels() {
        return prefs.getBoolean("k_sidepanels", false);
    }

    public void setSidePanels(boolean b) {
        prefs.edit().putBoolean("k_sidepanels", b).apply();
    }

    public Boolean getPersonalizedAdsAllowed(Boolean def) {
        // Three states: stored true, stored false, or absent, in which case the caller's def,
        // possibly null, is returned. The true default here is never used, because the key is
        // known to exist.
        if (prefs.contains("KEY_IUAPA")) {
            return prefs.getBoolean("KEY_IUAPA", true);
        }
        return def;
    }

    public void setPersonalizedAdsAllowed(Boolean v) {
        // Passing null removes the key, so getPersonalizedAdsAllowed falls back to the caller's
        // default again.
        if (v != null) {
            prefs.edit().putBoolean("KEY_IUAPA", v).apply();
        } else {
            prefs.edit().remove("KEY_IUAPA").apply();
        }
    }

    public void setLastLevel(String levelCategory, String level) {
        if (ActivityUtils.isNotEmpty(levelCategory) && ActivityUtils.isNotEmpty(level)) {
            // Stored as "category;level", so ("c1", "7") becomes "c1;7"; if either part is empty,
            // the key is removed instead.
            final String l = String.format(Locale.ENGLISH, "%s;%s", levelCategory, level);
            prefs.edit().putString("LAST_LEVEL", l).apply();
        } else {
            prefs.edit().remove("LAST_LEVEL").apply();
        }
    }

    public Pair<String, String> getLastLevel() {
        final String l = prefs.getString("LAST_LEVEL", null);
        if (ActivityUtils.isNotEmpty(l)) {
            // Splits on ';', so neither part may contain ';' if it is to read back unchanged;
            // "c1;7" gives ("c1", "7").
            final String[] split = l.split(";");
            return new Pair<>(split[0], split[1]);
        }
        return null;
    }

    public void setLastForward(String levelCategory, int levelIndex) {
        if (ActivityUtils.isNotEmpty(levelCategory)) {
            // Stored as "category;index", for example "c1;3"; an empty category removes the key
            // instead.
            final String l = levelCategory + ";" + levelIndex;
            prefs.edit().putString("k_lvlsfrwrd", l).apply();
        } else {
            prefs.edit().remove("k_lvlsfrwrd").apply();
        }
    }

    public Pair<String, Integer> getLastForward() {
        // An absent key reads as "" and then goes through the same emptiness check as a stored
        // value.
        final String l = prefs.getString("k_lvlsfrwrd", "");
        if (ActivityUtils.isNotEmpty(l)) {
            final String[] split = l.split(";");
            // The index is parsed back with ActivityUtils.parseInt and fallback 0, so "c1;3" gives
            // ("c1", 3).
            return new Pair<>(split[0], ActivityUtils.parseInt(split[1], 0));

        }
        return null;
    }

    public void setGenSpCat(String cat) {
        prefs.edit().putString("gen_sp_cat", cat).apply();
    }

    public String getGenSpCat() {
        return prefs.getString("gen_sp_cat", "");
    }

    public int getGenSpSiz() {
        // Both generator settings, size and df, default to 2 when unset.
        return prefs.getInt("gen_sp_siz", 2);
    }

    public void setGenSpSiz(int s) {
        prefs.edit().putInt("gen_sp_siz", s).apply();
    }

    public int getGenSpDf() {
        return prefs.getInt("gen_sp_df", 2);
    }

    public void setGenSpDf(int s) {
        prefs.edit().putInt("gen_sp_df", s).apply();
    }

    public boolean isLargeFont() {
        return prefs.getBoolean("k_lrgfnt", false);
    }

    public void setLargeFont(boolean v) {
        prefs.edit().putBoolean("k_lrgfnt", v).apply();
    }

    public boolean isDailyRewardCollected() {
        // Defaults to true, so before any value is stored the reward counts as already collected.
        return prefs.getBoolean("dailyrwdcollected", true);
    }

    public void setDailyRewardCollected(boolean v) {
        prefs.edit().putBoolean("dailyrwdcollected", v).apply();
    }

    public void setDailyRewardCounter(int counter) {
        prefs.edit().putInt("DAILY_REWARD_COUNTER", counter).apply();
    }

    public int getDailyRewardCounter() {
        // The counter starts at 1 when unset.
        return prefs.getInt("DAILY_REWARD_COUNTER", 1);
    }

    public Observable<Boolean> getHideSolvedObservable() {
        return hideSolvedRelay.hide();
    }

    public void setFeedbackSentCount(int i) {
        prefs.edit().putInt("tfbcount", i).apply();
    }

    public int getFeedbackSentCount() {
        return prefs.getInt("tfbcount", 0);
    }

    public void setSeenMessageId(int i) {
        prefs.edit().putInt("kfmesgs", i).apply();
    }

    public int getSeenMessageId() {
        return prefs.getInt("kfmesgs", 0);
    }

    public void setClueExclusionsVersion(int i) {
        prefs.edit().putInt("kfexc_v", i).apply();
    }

    public int getClueExclusionsVersion() {
        return prefs.getInt("kfexc_v", 0);
    }

    public void setFirstOpenTimeSec(long time) {
        prefs.edit().putLong("K_FIRST_OPEN_TIME_SEC", time).apply();
    }

    public long getFirstOpenTimeSec() {
        return prefs.getLong("K_FIRST_OPEN_TIME_SEC", 0);
    }

    public void setLastOpenTime(long time) {
        prefs.edit().putLong("LAST_OPEN_TIME", time).apply();
    }

    public long getLastOpenTime() {
        return prefs.getLong("LAST_OPEN_TIME", 0);
    }

    public void setSolveLastTime(long time) {
        prefs.edit().putLong("SOLVE_LAST_TIME", time).apply();
    }

    public long getSolveLastTime() {
        return prefs.getLong("SOLVE_LAST_TIME", 0);
    }

    public void setSolvedCount(int count) {
        prefs.edit().putInt("KEY_SOLVED_COUNT", count).apply();
    }

    public int getSolvedCount() {
        return prefs.getInt("KEY_SOLVED_COUNT", 0);
    }

    public void addSolvedCount(int count) {
        // Adds to the stored total, whereas setSolvedCount replaces it.
        final int current = prefs.getInt("KEY_SOLVED_COUNT", 0);
        prefs.edit().putInt("KEY_SOLVED_COUNT", current + count).apply();
    }

    public void setOfferedUpdateVersion(int versionCode) {
        prefs.edit().putInt("askupdv", versionCode).apply();
    }

    public int getOfferedUpdateVersion() {
        return prefs.getInt("askupdv", 0);
    }

    public void setBuyer(boolean buyer) {
        prefs.edit().putBoolean("K_BUYER", buyer).apply();
    }

    public boolean isBuyer() {
        return prefs.getBoolean("K_BUYER", false);
    }

    public void setConsent(boolean consent) {
        prefs.edit().putBoolean("consent", consent).apply();
    }

    public boolean getConsent() {
        // Consent reads as true until false is stored.
        return prefs.getBoolean("consent", true);
    }

    public boolean isTourOnline() {
        return prefs.getBoolean("K_TOURONLINE", false);
    }

    public void setRewardedAdCount(int count) {
        prefs.edit().putInt("adrwrdcntr", count).apply();
    }

    public int getRewardedAdCount() {
        return prefs.getInt("adrwrdcntr", 0);
    }

    public void setSona(int k_sona) {
        prefs.edit().putInt("k_sona", k_sona).apply();
    }

    public int getSona() {
        return prefs.getInt("k_sona", 0);
    }

    public void setReminderScheduleTime(long time) {
        prefs.edit().putLong("k_nrst", time).apply();
    }

    public long getReminderScheduleTime() {
        return prefs.getLong("k_nrst", 0);
    }

    public void setCustomTheme(boolean v) {
        prefs.edit().putBoolean("k_custheme", v).apply();
    }

    public boolean isCustomTheme() {
        return prefs.getBoolean("k_custheme", false);
    }

    public int getCategoryIndex(int def) {
        // The caller supplies the fallback used while no index is stored.
        return prefs.getInt("pref_key_category_index", def);
    }

    public void setCategoryIndex(int index) {
        prefs.edit().putInt("pref_key_category_index", index).apply();
    }

    public boolean isOptionZoom() {
        // The stored choice wins; otherwise the remote-config zoom default applies.
        return prefs.getBoolean("KEY_OPTION_ZOOM", config.isZoomDefault());
    }

    public void setOptionZoom(boolean v) {
        prefs.edit().putBoolean("KEY_OPTION_ZOOM", v).apply();
    }

    public boolean isFirstPlay() {
        // True until markFirstPlayDone stores false.
        return prefs.getBoolean("KEY_FIRST_PLAY", true);
    }

    public void markFirstPlayDone() {
        prefs.edit().putBoolean("KEY_FIRST_PLAY", false).apply();
    }

    public boolean isNotifications() {
        // Same pattern as zoom: a stored value wins, otherwise the remote-config default applies.
        return prefs.getBoolean("k_notif", config.isNotificationsDefault());
    }

    public void setNotifications(boolean v) {
        prefs.edit().putBoolean("k_notif", v).apply();
    }

    public boolean isCheckConfirmDisabled() {
        return prefs.getBoolean("k_check_confirm_off", false);
    }

    public void disableCheckConfirm() {
        prefs.edit().putBoolean("k_check_confirm_off", true).apply();
    }

    public boolean isToolsPanelVisible() {
        // The tools panel defaults to visible, and compact time, below, defaults to off.
        return prefs.getBoolean("k_tools_panel", true);
    }

    public boolean isCompactTime() {
        return prefs.getBoolean("k_compact_time", false);
    }

    public int completedGamesCount() {
        return prefs.getInt("k_completed_games", 0);
    }

    public void onLevelCompleted() {
        // Each completed level adds one to the stored count, which starts from 0.
        prefs.edit().putInt("k_completed_games", completedGamesCount() + 1).apply();
    }

    public int offerStep() {
        return prefs.getInt("k_offer_step", 0);
    }

    public void setOfferStep(int step) {
        prefs.edit().putInt("k_offer_step", step).apply();
    }
}
