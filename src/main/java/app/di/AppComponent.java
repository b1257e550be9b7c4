/*
 * Declares how the game's screens, dialogs, views, helpers and App object get their shared
 * services, plus direct access to the analytics wrapper. A caller passes an object it already
 * created to an inject method, which sets that object's fields in place and returns nothing. The
 * call therefore has to happen before the object reads those fields. DaggerAppComponent implements
 * this contract through AppInjector, which adds further targets.
 */
package app.di;

import app.crossword.ui.GameActivity;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;
import com.belmelor.android.crossword.fragments.SelectLevelFragment;
import com.belmelor.android.crossword.generator.GeneratorActivity;
import com.belmelor.android.crossword.main.FeedbackActivity;
import com.belmelor.android.crossword.play.PlayActivity;
import com.belmelor.android.crossword.play.PlayPresenter;
import com.belmelor.android.crossword.play.RewardDialogFragment;
import com.belmelor.android.crossword.settings.CrossSettingsActivity;
import com.belmelor.android.crossword.settings.SettingsActivity;
import com.belmelor.android.crossword.store.StoreActivity;
import com.belmelor.android.crossword.theme.SelectColorsActivity;
import com.belmelor.android.crossword.ui.start.StartActivity;
import com.belmelor.android.crossword.view.GridWordView;
import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.wordle.WordleActivity;
import com.belmelor.android.crossword.wordle.WordleStatsDialog;

import app.ui.attrs.ProgressHelper;

import dialogs.ClueDialog;
import dialogs.ConsentDialog;
import dialogs.DialogHelper;
import dialogs.HintDialogFragment;
import dialogs.SettingsDialog;
import dialogs.WordEntryDialog;
import dialogs.WordEntryDialogFragment;

import analytics.AnalyticsWrapper;

/**
 * DaggerAppComponent implements each method by delegating to a private method of the same name
 * with a 2 suffix, except injectApp, which goes to injectApplication.
 */
public interface AppComponent {

    void injectPlayPresenter(PlayPresenter playPresenter);
    void injectPlayActivity(PlayActivity playActivity);
    void injectWordEntryDialogFragment(WordEntryDialogFragment wordEntryDialogFragment);
    void injectSettingsDialog(SettingsDialog settingsDialog);
    /**
     * This is the StartActivity path that also receives a MenuCallback;
     * AppInjector.injectMainActivity accepts the same type but sets a different set of extras.
     */
    void injectStartActivity(StartActivity startActivity);
    void injectHintDialogFragment(HintDialogFragment hintDialogFragment);
    void injectGoogleGamesAccountActivity(GoogleGamesAccountActivity googleGamesAccountActivity);

    void injectStoreActivity(StoreActivity storeActivity);

    void injectRewardDialogFragment(RewardDialogFragment rewardDialogFragment);

    /**
     * Returns the component's single AnalyticsWrapper, built on first use by this getter or by any
     * inject method and reused afterwards.
     */
    AnalyticsWrapper getAnalytics();

    /**
     * Takes a GameActivity and sets the six services shared through BaseActivityInjector:
     * settings, games manager, billing, sound, analytics and remote config.
     */
    void injectBaseActivity(GameActivity baseActivity);

    void injectCrossSettingsActivity(CrossSettingsActivity crossSettingsActivity);

    void injectClueDialog(ClueDialog clueDialog);
    void injectSelectColorsActivity(SelectColorsActivity selectColorsActivity);
    void injectDialogHelper(DialogHelper dialogHelper);
    void injectGeneratorActivity(GeneratorActivity generatorActivity);
    void injectConsentDialog(ConsentDialog consentDialog);
    void injectWordleActivity(WordleActivity wordleActivity);
    void injectApp(App app);
    void injectGridWordleView(GridWordleView gridWordleView);
    void injectProgressHelper(ProgressHelper progressHelper);


    void injectWordleStatsDialog(WordleStatsDialog wordleStatsDialog);
    void injectSelectLevelFragment(SelectLevelFragment selectLevelFragment);
    void injectSettingsActivity(SettingsActivity settingsActivity);
    void injectGridWordView(GridWordView gridWordView);

    void injectWordEntryDialog(WordEntryDialog wordEntryDialog);
    void injectFeedbackActivity(FeedbackActivity feedbackActivity);
}
