/*
 * Turns game events into formatted info lines handed to DebugLog.info. The constructor keeps none
 * of its arguments, so the wrapper holds no state. Three base methods fix the line shapes: a bare
 * name, name and value, or name with key=value. Every other method picks one of these shapes and
 * turns its numbers into strings. flush does nothing, so callers may call it at any time.
 */
package analytics;

import android.app.Application;
import android.content.Context;

import app.crossword.GridTheme;
import app.crossword.SharedPrefsSettings;
import billing.RemoteConfig;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.Word;

import logging.DebugLog;

/**
 * The app's events, written to the app's log; logFeedback is the channel the feedback screen
 * sends its text through.
 */
public class AnalyticsWrapper {

    /**
     * The arguments are not stored, so every instance behaves the same.
     */
    public AnalyticsWrapper(Application application, SharedPrefsSettings settings, GridTheme theme) {
    }

    public void logEvent(String name) {
        DebugLog.info("event %s", name);
    }

    /**
     * Produces "event NAME: VALUE". A null value is printed as null by the format call, which is
     * what logNoHints passes when it has no level.
     */
    public void logEvent(String name, String value) {
        DebugLog.info("event %s: %s", name, value);
    }

    /**
     * Produces "event NAME: KEY=VALUE".
     */
    public void logEventWithValue(String name, String key, String value) {
        DebugLog.info("event %s: %s=%s", name, key, value);
    }

    /**
     * A user property is logged as a user_property event, with the property name as the key.
     */
    public void setUserProperty(String name, String value) {
        logEventWithValue("user_property", name, value);
    }

    public void flush() {
    }

    public void logFeedback(String message) {
        logEvent("feedback", message);
    }

    public void logRewardCount(int count) {
        logEvent("reward_count", String.valueOf(count));
    }

    public void logPurchase(String sku) {
        logEvent("purchase", sku);
    }

    public void logCheckout(String productId) {
        logEvent("checkout", productId);
    }

    /**
     * The day goes in the key slot and the reward in the value slot. For example, reward 5 on day
     * 3 logs "chest_opened: 3=5".
     */
    public void logChestOpened(int reward, int day) {
        logEventWithValue("chest_opened", String.valueOf(day), String.valueOf(reward));
    }

    public void logDoubleReward(int hints) {
        logEvent("double_reward", String.valueOf(hints));
    }

    public void logReward(int hints) {
        logEvent("reward", String.valueOf(hints));
    }

    public void logRewardedAdRequest(int count) {
        logEvent("rewarded_ad_request", String.valueOf(count));
    }

    public void logRewardedHintRequested() {
        logEvent("rewarded_hint_requested");
    }

    public void logRate() {
        logEvent("rate");
    }

    public void logTheme(String name) {
        logEvent("theme", name);
    }

    public void logPromoUsed(RemoteConfig.Promo promo) {
        logEvent("promo_used", promo.code());
    }

    /**
     * Tag and seconds are joined by one space. For example, tag grid and seconds 2.5 log
     * "generator_failure: grid 2.5".
     */
    public void logFailure(String tag, String seconds) {
        logEvent("generator_failure", tag + " " + seconds);
    }

    /**
     * The fields are joined by spaces in the order size, seconds, categories, difficulty. For
     * example, 15, 3.2, animals and 2 log "generation: 15 3.2 animals 2".
     */
    public void logGeneration(int size, String seconds, String categories, int difficulty) {
        logEvent("generation", size + " " + seconds + " " + categories + " " + difficulty);
    }

    public void logWordleFinished(String word, int tries, int hintsUsed) {
        logEvent("wordle_finished", word + " " + tries + " " + hintsUsed);
    }

    /**
     * The context is not used. The type is the key and the level is the value.
     */
    public void levelStarted(Context context, String type, String level) {
        logEventWithValue("level_started", type, level);
    }

    public void levelRestarted(String fullName) {
        logEvent("level_restarted", fullName);
    }

    /**
     * The category id and the hint count share the value slot, separated by a space.
     */
    public void logLevelSolved(Level level, String categoryId, int hints) {
        logEventWithValue("level_solved", level.getFullName(), categoryId + " " + hints);
    }

    public void logLevelUnlocked(String file, String lastName) {
        logEventWithValue("level_unlocked", file, lastName);
    }

    /**
     * Only the word's answer and the fee are logged. The level is not used.
     */
    public void logHint(int fee, Word word, Level level) {
        logEventWithValue("hint", word.getAnswer(), String.valueOf(fee));
    }

    /**
     * A null level is accepted and logs a null value instead of throwing.
     */
    public void logNoHints(Level level) {
        logEvent("no_hints", level == null ? null : level.getFullName());
    }

    public void logHintsExhausted(String where) {
        logEvent("hints_exhausted", where);
    }

    public void logTutorialTips() {
        logEvent("tutorial_tips");
    }

    public void shareClicked() {
        logEvent("share_clicked");
    }

    public void watchAdClicked() {
        logEvent("watch_ad_clicked");
    }

    public void backgroundSelected(boolean custom) {
        logEvent("background_selected", String.valueOf(custom));
    }

    public void logDrawerOpen(String side) {
        logEvent("drawer_open", side);
    }

    public void trackClick(String side) {
        logEvent("click", side);
    }

    public void saveWord(String name, String answer) {
        logEventWithValue("word_saved", name, answer);
    }

    public void saveClue(String name, String clue) {
        logEventWithValue("clue_saved", name, clue);
    }

    public void updateWord(String name, String answer) {
        logEventWithValue("word_updated", name, answer);
    }
}
