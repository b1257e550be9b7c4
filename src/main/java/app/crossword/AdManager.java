package app.crossword;

import android.app.Activity;
import android.content.Context;

public interface AdManager {
    void showAd(Activity activity, AdManager2.RewardListener rewardListener, AdManager2.CloseListener closeListener, SharedPrefsSettings settings);

    void preload(Activity activity);

    void configure(boolean use52kHz, Context context);

    boolean isLoaded();

    void clear();

    void release();

    void setEnabled(boolean enabled);

    void pause(Activity activity);

    void resume(Activity activity);

    void setVolume(float volume);

    default boolean isShowing() {
        return false;
    }


    abstract class AdManagerDefaults {
        public static boolean isAdFree(AdManager ads) {
            return false;
        }
    }
}
