/*
 * Supplies the game's tunable values as fixed constants. Every getter returns the same value on
 * every call, and fetch does nothing, so the values never change during a run and no call order
 * matters. Callers must cope with the getters that return null: the interstitial unit id, the
 * promo message and the excluded-clues JSON. They must also cope with the empty promo list.
 */
package billing;

import java.util.Collections;
import java.util.List;

/**
 * The tunable values of the game, each at its default; fetch() has nothing to refresh.
 */
public class RemoteConfig {

    /** A promo code and the hints it gives. */
    public static class Promo {
        /**
         * Both fields are final, so a Promo keeps its code and hint count for its whole life.
         * Nothing here checks either value.
         */
        private final String code;
        private final int hints;

        public Promo(String code, int hints) {
            this.code = code;
            this.hints = hints;
        }

        public String code() {
            return code;
        }

        public int hints() {
            return hints;
        }
    }

    /**
     * Empty, so calling it before or after reading any value changes nothing.
     */
    public void fetch() {
    }

    // Ads
    public int getRewardPercents() {
        return 3;
    }

    public String getInterstitialAdUnitId() {
        // Returns null, so any caller that passes this on needs a null check.
        return null;
    }

    public boolean isCustomAdsDisabled() {
        return false;
    }

    public int getInterstitialInterval() {
        return 120;
    }

    public int adMinSeconds() {
        return 60;
    }

    public int adLevelPeriod() {
        return 2;
    }

    public boolean isAdUnlockEnabled() {
        return true;
    }

    // Store and offers
    public int getProductListVariant() {
        return 1;
    }

    public int getLimitedOfferHints() {
        return 50;
    }

    public int getRewardCount() {
        return 3;
    }

    public boolean isNewStoreLayout() {
        return true;
    }

    public boolean isOfferEnabled() {
        return true;
    }

    // Setting defaults
    public int getDefaultSetting() {
        return 1;
    }

    public boolean isBlackColorsDefault() {
        return false;
    }

    public boolean isRoundedCornersDefault() {
        return true;
    }

    public boolean isKeyboardVibroDefault() {
        return true;
    }

    public boolean isZoomDefault() {
        return true;
    }

    public boolean isNotificationsDefault() {
        return true;
    }

    public int getPaperIndex() {
        return 1;
    }

    // Hints and rewards
    public int letterPrice() {
        return 1;
    }

    public int wordPrice() {
        return 3;
    }

    public int askFriendPrice() {
        // Zero, so asking a friend costs nothing under these defaults.
        return 0;
    }

    public int videoReward() {
        return 3;
    }

    public int getHintsReward() {
        return 3;
    }

    public int rateHints() {
        return 2;
    }

    public int getRewardHintsCount() {
        return 5;
    }

    public int getDefaultHints() {
        return 3;
    }

    public int getLevelReward() {
        return 3;
    }

    public long getRewardMode() {
        // The only long value here; callers comparing it with int constants get widened
        // comparisons.
        return 1L;
    }

    public int getSoundHintCost() {
        return 2;
    }

    public int checkPenalty() {
        return 1;
    }

    public int getUnlockCost() {
        return 10;
    }

    public boolean isRewardIconEnabled() {
        return true;
    }

    public boolean isShortScore() {
        return false;
    }

    public int getWinSound() {
        return 1;
    }

    // Promotions
    public List<Promo> promoCodes() {
        // Collections.emptyList is immutable, so a caller that tries to add to the returned list
        // gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    public String promoMessage() {
        // Null rather than a message, even though isPromoEnabled returns true; promo code must
        // handle both.
        return null;
    }

    public boolean isPromoEnabled() {
        return true;
    }

    public boolean isPromoHidden() {
        return false;
    }

    // Levels, tutorial and layout
    public String levelSuffix() {
        // Empty, so concatenating it onto any string leaves that string unchanged.
        return "";
    }

    public boolean isTutorialEnabled() {
        return true;
    }

    public boolean useNewTutorial() {
        return true;
    }

    public String tutorialVariant() {
        return "new";
    }

    public boolean isWordKeyboardEnabled() {
        return true;
    }

    public boolean isKeyboardChangeAnimated() {
        return false;
    }

    public boolean isCompactLayout() {
        return false;
    }

    public boolean isOnboardingEnabled() {
        return true;
    }

    public String getExcludedCluesJson() {
        // Null rather than a JSON text, so a parser must not be handed this value unchecked.
        return null;
    }
}
