/*
 * Wires the app's shared services into activities, dialogs, fragments, views, helpers and the App
 * object. Builder takes a required AppModule, and the constructor runs initialize. initialize
 * wraps each factory in DoubleCheck, so each service is built lazily on its first get() and then
 * reused for the life of this component. Each public inject method delegates to a private
 * counterpart, which fetches services from those providers and hands them to static setters on the
 * target's injector class. getAnalytics and getDatabase expose two of the same singletons
 * directly.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.GamePreferencesFactory;
import app.crossword.MobileAdsManagerFactory;
import app.crossword.SoundPlayerFactory;
import app.crossword.GridTheme;
import app.crossword.PlayGamesManager;
import app.crossword.PlayGamesManagerFactory;
import app.crossword.GridThemeFactory;
import app.crossword.SharedPrefsSettings;
import app.crossword.SoundPlayer;
import app.crossword.ui.BaseActivityInjector;
import app.crossword.ui.GameActivity;
import app.crossword.ui.GoogleGamesAccountInjector;
import app.crossword.reward.RewardChestDialog;
import app.crossword.reward.RewardChestDialogInjector;
import app.game.crossword.WordleActivityInjector;
import app.game.crossword.WordleStatsDialogInjector;
import app.tour.PlayActivityInjector;
import app.tour.PlayPresenterInjector;
import app.tour.RewardDialogFragmentInjector;
import app.ui.attrs.AppHelperInjector;
import app.ui.attrs.ProgressHelper;
import app.ui.attrs.ProgressHelperInjector;
import app.ui.progress.GridWordleViewInjector;

import billing.BillingManager;
import billing.BillingManagerFactory;
import billing.RemoteConfig;
import billing.RemoteConfigFactory;

import promo.PromoPrefs;
import promo.PromoPrefsFactory;

import crossword.generator.GeneratorActivityInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import dialogs.ClueDialog;
import dialogs.ClueDialogInjector;
import dialogs.ConsentDialog;
import dialogs.ConsentDialogInjector;
import dialogs.DialogHelper;
import dialogs.DialogHelperInjector;
import dialogs.HintDialogFragment;
import dialogs.HintDialogFragmentInjector;
import dialogs.SettingsDialog;
import dialogs.SettingsDialogInjector;
import dialogs.WordEntryDialog;
import dialogs.WordEntryDialogFragment;
import dialogs.WordEntryDialogFragmentInjector;
import dialogs.WordEntryDialogInjector;

import javax.inject.Provider;

import main.CategoryListActivityInjector;
import main.FeedbackActivityInjector;
import main.MainActivityInjector;
import main.MenuCallback;

import settings.CrossSettingsActivityInjector;
import settings.SettingsActivityInjector;

import store.StoreActivityInjector;

import theme.SelectColorsActivityInjector;

import start.StartActivityInjector;

import analytics.AnalyticsWrapper;
import analytics.AnalyticsWrapperFactory;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.activities.GoogleGamesAccountActivity;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.fragments.FragmentInjector;
import com.belmelor.android.crossword.fragments.SelectLevelFragment;
import com.belmelor.android.crossword.generator.GeneratorActivity;
import com.belmelor.android.crossword.main.CategoryListActivity;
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
import com.belmelor.android.crossword.view.GridWordViewInjector;
import com.belmelor.android.crossword.view.GridWordleView;
import com.belmelor.android.crossword.wordle.WordleActivity;
import com.belmelor.android.crossword.wordle.WordleStatsDialog;

/**
 * Implements both AppComponent and AppInjector; instances come only from Builder.build because the
 * constructor is private.
 */
public final class DaggerAppComponent implements AppInjector {
  /**
   * Kept as a field, unlike AppModule, because provideMenuCallback reads it on every StartActivity
   * injection after initialize has finished.
   */
  private final MenuModule menuModule;

  /**
   * Supplies the component's single RemoteConfig, which most other factories take as input and
   * many targets receive through setRemoteConfig.
   */
  private Provider<RemoteConfig> cacheProvider;

  /**
   * Supplies the single SharedPrefsSettings, built from AppModule and the RemoteConfig; it is the
   * service passed to the most targets.
   */
  private Provider<SharedPrefsSettings> dataManagerProvider;

  /**
   * Read only by the analytics factory; the other factories take contextProvider instead.
   */
  private Provider<Application> applicationProvider;

  private Provider<Context> contextProvider;

  /**
   * Supplies the GridTheme built from context, RemoteConfig and SharedPrefsSettings; targets that
   * draw the grid or pick colours receive it through setTheme.
   */
  private Provider<GridTheme> gridThemeProvider;

  private Provider<AnalyticsWrapper> analyticsProvider;

  /**
   * Supplies GamePreferences, not SharedPrefsSettings; targets receive it through setters named
   * setPrefs or setGamePref, and MenuCallback gets it as its settings argument.
   */
  private Provider<GamePreferences> settingsProvider;

  /**
   * Supplies the CrossDatabase; the first get(), from getDatabase or from any target that sets a
   * database, builds it, and later calls share it.
   */
  private Provider<CrossDatabase> databaseProvider;

  /**
   * Supplies PromoPrefs, read by PlayGamesManager's factory and, among targets, only by
   * WordEntryDialogFragment.
   */
  private Provider<PromoPrefs> promoPrefsProvider;

  /**
   * Supplies the PlayGamesManager. Its factory needs context, GamePreferences, the database,
   * SharedPrefsSettings and PromoPrefs, so its first use can also open the database.
   */
  private Provider<PlayGamesManager> gameStateProvider;

  /**
   * Supplies BillingManager to the BaseActivityInjector setters, DialogHelper, PlayActivity and
   * StoreActivity.
   */
  private Provider<BillingManager> billingManagerProvider;

  /**
   * Supplies the MobileAdsManager that every target receives through setAdManager.
   */
  private Provider<MobileAdsManager> mobileAdsManagerProvider;

  private Provider<SoundPlayer> soundPlayerProvider;

  /**
   * Stores the menu module and wires every provider; the services themselves are built later, on
   * each provider's first get().
   */
  private DaggerAppComponent(AppModule appModuleParam, MenuModule menuModuleParam) {
    this.menuModule = menuModuleParam;
    initialize(appModuleParam, menuModuleParam);

  }

  /**
   * Entry point for creating the component; the caller must supply an AppModule before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Not cached: each call builds a new MenuCallback, though the analytics and GamePreferences
   * inside are the component's shared instances.
   */
  private MenuCallback provideMenuCallback() {
    // analyticsProvider.get() may build the whole analytics chain here if nothing has used it yet.
    return MenuCallbackFactory.provideMenuCallback(menuModule, analyticsProvider.get(), settingsProvider.get());
  }

  /**
   * Provider order matters here. Each factory stores the provider fields as they are when it is
   * created, so a field passed before it is assigned would be stored as null. The first get() on
   * that factory would then fail with a NullPointerException.
   */
  private void initialize(final AppModule appModuleParam, final MenuModule menuModuleParam) {
    // RemoteConfig comes first because SharedPrefsSettings, GridTheme, AnalyticsWrapper's chain,
    // BillingManager and MobileAdsManager all depend on it.
    this.cacheProvider = DoubleCheck.provider(RemoteConfigFactory.create());
    // Must follow cacheProvider. DoubleCheck makes the first get() build one SharedPrefsSettings
    // and hand that same object to every later caller, with locking so concurrent first calls
    // still share one instance.
    this.dataManagerProvider = DoubleCheck.provider(DataManagerFactory.create(appModuleParam, cacheProvider));
    this.applicationProvider = DoubleCheck.provider(ApplicationFactory.create(appModuleParam));
    // Yields the same object as applicationProvider, since AppModule.getContext returns the
    // Application.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(appModuleParam));
    this.gridThemeProvider = DoubleCheck.provider(GridThemeFactory.create(contextProvider, cacheProvider, dataManagerProvider));
    // Because the analytics factory pulls from its three providers, a first get() here can build
    // Application, RemoteConfig, SharedPrefsSettings and GridTheme along the way.
    this.analyticsProvider = DoubleCheck.provider(AnalyticsWrapperFactory.create(applicationProvider, dataManagerProvider, gridThemeProvider));
    this.settingsProvider = DoubleCheck.provider(GamePreferencesFactory.create(contextProvider));
    // AppModule.provideCrossDatabase runs on this provider's first get(), not at this point.
    this.databaseProvider = DoubleCheck.provider(CrossDatabaseFactory.create(appModuleParam));
    this.promoPrefsProvider = DoubleCheck.provider(PromoPrefsFactory.create(contextProvider));
    // Placed after the settings, database and promo prefs providers because its factory receives
    // all three; any reordering must keep them assigned first.
    this.gameStateProvider = DoubleCheck.provider(PlayGamesManagerFactory.create(contextProvider, settingsProvider, databaseProvider, dataManagerProvider, promoPrefsProvider));
    // BillingManager and MobileAdsManager depend on AnalyticsWrapper, so they must stay after
    // analyticsProvider.
    this.billingManagerProvider = DoubleCheck.provider(BillingManagerFactory.create(contextProvider, cacheProvider, analyticsProvider, dataManagerProvider));
    // Shares the same context, analytics, settings and RemoteConfig singletons as BillingManager,
    // so both see one configuration.
    this.mobileAdsManagerProvider = DoubleCheck.provider(MobileAdsManagerFactory.create(contextProvider, analyticsProvider, dataManagerProvider, cacheProvider));
    // Needs only context and SharedPrefsSettings, so its place at the end is not forced by
    // dependencies.
    this.soundPlayerProvider = DoubleCheck.provider(SoundPlayerFactory.create(contextProvider, dataManagerProvider));
  }

  /**
   * App receives only SharedPrefsSettings, through AppHelperInjector; the returned instance is the
   * same object that was passed in.
   */
  private App injectApplication(App instance) {
    AppHelperInjector.setSettings(instance, dataManagerProvider.get());
    return instance;
  }

  /**
   * The account activity gets only the PlayGamesManager singleton.
   */
  private com.belmelor.android.crossword.activities.GoogleGamesAccountActivity injectGoogleGamesAccountActivity2(GoogleGamesAccountActivity instance) {
    GoogleGamesAccountInjector.setGamesManager(instance, gameStateProvider.get());
    return instance;
  }

  /**
   * Sets the six services shared by activity base classes; injectCategoryListActivity2,
   * injectMainActivity2 and injectStartActivity2 repeat these same six calls before their own
   * extras.
   */
  private GameActivity injectBaseActivity2(GameActivity instance) {
    // In a fresh component these get() calls trigger construction. For example, this line builds
    // RemoteConfig and then SharedPrefsSettings, and the next line's games manager opens the
    // database.
    BaseActivityInjector.setSettings(instance, dataManagerProvider.get());
    BaseActivityInjector.setGamesManager(instance, gameStateProvider.get());
    // BillingManager's factory needs analytics, so on first use this line may build
    // AnalyticsWrapper and GridTheme before setAnalytics below runs.
    BaseActivityInjector.setBilling(instance, billingManagerProvider.get());
    BaseActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    BaseActivityInjector.setAnalytics(instance, analyticsProvider.get());
    BaseActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    return instance;
  }

  /**
   * ProgressHelper gets both settings types: SharedPrefsSettings through setSettings and
   * GamePreferences through setPrefs.
   */
  private ProgressHelper injectProgressHelper2(ProgressHelper instance) {
    ProgressHelperInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    ProgressHelperInjector.setSettings(instance, dataManagerProvider.get());
    ProgressHelperInjector.setPrefs(instance, settingsProvider.get());
    ProgressHelperInjector.setRemoteConfig(instance, cacheProvider.get());
    ProgressHelperInjector.setDatabase(instance, databaseProvider.get());
    ProgressHelperInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    return instance;
  }

  private CategoryListActivity injectCategoryListActivity2(CategoryListActivity instance) {
    BaseActivityInjector.setSettings(instance, dataManagerProvider.get());
    BaseActivityInjector.setGamesManager(instance, gameStateProvider.get());
    BaseActivityInjector.setBilling(instance, billingManagerProvider.get());
    BaseActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    BaseActivityInjector.setAnalytics(instance, analyticsProvider.get());
    BaseActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    // The MobileAdsManager is the only extra beyond the plain GameActivity injection.
    CategoryListActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    return instance;
  }

  private ConsentDialog injectConsentDialog2(ConsentDialog instance) {
    ConsentDialogInjector.setSettings(instance, dataManagerProvider.get());
    return instance;
  }

  private CrossSettingsActivity injectCrossSettingsActivity2(CrossSettingsActivity instance) {
    CrossSettingsActivityInjector.setSettings(instance, dataManagerProvider.get());
    CrossSettingsActivityInjector.setAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  private RewardChestDialog injectRewardChestDialog2(RewardChestDialog instance) {
    RewardChestDialogInjector.setSettings(instance, dataManagerProvider.get());
    RewardChestDialogInjector.setAnalytics(instance, analyticsProvider.get());
    RewardChestDialogInjector.setGamesManager(instance, gameStateProvider.get());
    RewardChestDialogInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    RewardChestDialogInjector.setRemoteConfig(instance, cacheProvider.get());
    return instance;
  }

  private FeedbackActivity injectFeedbackActivity2(FeedbackActivity instance) {
    FeedbackActivityInjector.setSettings(instance, dataManagerProvider.get());
    FeedbackActivityInjector.setAnalytics(instance, analyticsProvider.get());
    FeedbackActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    return instance;
  }

  /**
   * The presenter receives the same singleton objects as the activities, so a settings object
   * changed through one is the object the other reads.
   */
  private PlayPresenter injectPlayPresenter2(PlayPresenter instance) {
    PlayPresenterInjector.setAnalytics(instance, analyticsProvider.get());
    PlayPresenterInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    PlayPresenterInjector.setSettings(instance, dataManagerProvider.get());
    PlayPresenterInjector.setGamesManager(instance, gameStateProvider.get());
    PlayPresenterInjector.setRemoteConfig(instance, cacheProvider.get());
    return instance;
  }

  private GeneratorActivity injectGeneratorActivity2(GeneratorActivity instance) {
    GeneratorActivityInjector.setDatabase(instance, databaseProvider.get());
    GeneratorActivityInjector.setSettings(instance, dataManagerProvider.get());
    GeneratorActivityInjector.setPrefs(instance, settingsProvider.get());
    GeneratorActivityInjector.setAnalytics(instance, analyticsProvider.get());
    GeneratorActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    return instance;
  }

  /**
   * GridWordView and GridWordleView receive the same pair, SharedPrefsSettings and the one shared
   * GridTheme instance.
   */
  private GridWordView injectGridWordView2(GridWordView instance) {
    GridWordViewInjector.setSettings(instance, dataManagerProvider.get());
    GridWordViewInjector.setTheme(instance, gridThemeProvider.get());
    return instance;
  }

  private GridWordleView injectGridWordleView2(GridWordleView instance) {
    GridWordleViewInjector.setSettings(instance, dataManagerProvider.get());
    GridWordleViewInjector.setTheme(instance, gridThemeProvider.get());
    return instance;
  }

  private HintDialogFragment injectHintDialogFragment2(HintDialogFragment instance) {
    HintDialogFragmentInjector.setSettings(instance, dataManagerProvider.get());
    HintDialogFragmentInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    HintDialogFragmentInjector.setRemoteConfig(instance, cacheProvider.get());
    HintDialogFragmentInjector.setGamesManager(instance, gameStateProvider.get());
    return instance;
  }

  /**
   * The only target given PromoPrefs directly.
   */
  private WordEntryDialogFragment injectWordEntryDialogFragment2(WordEntryDialogFragment instance) {
    WordEntryDialogFragmentInjector.setSettings(instance, dataManagerProvider.get());
    WordEntryDialogFragmentInjector.setPrefs(instance, settingsProvider.get());
    WordEntryDialogFragmentInjector.setRemoteConfig(instance, cacheProvider.get());
    WordEntryDialogFragmentInjector.setAnalytics(instance, analyticsProvider.get());
    WordEntryDialogFragmentInjector.setPromoPrefs(instance, promoPrefsProvider.get());
    WordEntryDialogFragmentInjector.setGamesManager(instance, gameStateProvider.get());
    return instance;
  }

  /**
   * Reached through AppInjector.injectMainActivity. It shares the base six with
   * injectStartActivity2 but sets its extras through MainActivityInjector and sets no
   * MenuCallback.
   */
  private StartActivity injectMainActivity2(StartActivity instance) {
    BaseActivityInjector.setSettings(instance, dataManagerProvider.get());
    BaseActivityInjector.setGamesManager(instance, gameStateProvider.get());
    BaseActivityInjector.setBilling(instance, billingManagerProvider.get());
    BaseActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    BaseActivityInjector.setAnalytics(instance, analyticsProvider.get());
    BaseActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    MainActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    MainActivityInjector.setPrefs(instance, settingsProvider.get());
    MainActivityInjector.setDatabase(instance, databaseProvider.get());
    MainActivityInjector.setGamesManager(instance, gameStateProvider.get());
    return instance;
  }

  private DialogHelper injectDialogHelper2(DialogHelper instance) {
    DialogHelperInjector.setSettings(instance, dataManagerProvider.get());
    DialogHelperInjector.setTheme(instance, gridThemeProvider.get());
    DialogHelperInjector.setRemoteConfig(instance, cacheProvider.get());
    DialogHelperInjector.setAnalytics(instance, analyticsProvider.get());
    DialogHelperInjector.setBilling(instance, billingManagerProvider.get());
    return instance;
  }

  private SettingsDialog injectSettingsDialog2(SettingsDialog instance) {
    SettingsDialogInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    SettingsDialogInjector.setSettings(instance, dataManagerProvider.get());
    SettingsDialogInjector.setTheme(instance, gridThemeProvider.get());
    SettingsDialogInjector.setRemoteConfig(instance, cacheProvider.get());
    SettingsDialogInjector.setAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  /**
   * PlayActivity gets no sound player or games manager here; injectPlayPresenter2 sets those on
   * the presenter.
   */
  private PlayActivity injectPlayActivity2(PlayActivity instance) {
    PlayActivityInjector.setAnalytics(instance, analyticsProvider.get());
    PlayActivityInjector.setSettings(instance, dataManagerProvider.get());
    PlayActivityInjector.setPrefs(instance, settingsProvider.get());
    PlayActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    PlayActivityInjector.setTheme(instance, gridThemeProvider.get());
    PlayActivityInjector.setDatabase(instance, databaseProvider.get());
    PlayActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    PlayActivityInjector.setBilling(instance, billingManagerProvider.get());
    return instance;
  }

  private WordEntryDialog injectWordEntryDialog2(WordEntryDialog instance) {
    WordEntryDialogInjector.setAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  private SelectColorsActivity injectSelectColorsActivity2(SelectColorsActivity instance) {
    SelectColorsActivityInjector.setTheme(instance, gridThemeProvider.get());
    SelectColorsActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    SelectColorsActivityInjector.setSettings(instance, dataManagerProvider.get());
    SelectColorsActivityInjector.setAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  private SelectLevelFragment injectSelectLevelFragment2(SelectLevelFragment instance) {
    FragmentInjector.setDatabase(instance, databaseProvider.get());
    FragmentInjector.setSettings(instance, dataManagerProvider.get());
    FragmentInjector.setGamePref(instance, settingsProvider.get());
    FragmentInjector.setAnalytics(instance, analyticsProvider.get());
    FragmentInjector.setRemoteConfig(instance, cacheProvider.get());
    FragmentInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    return instance;
  }

  private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
    SettingsActivityInjector.setSettings(instance, dataManagerProvider.get());
    SettingsActivityInjector.setTheme(instance, gridThemeProvider.get());
    SettingsActivityInjector.setAnalytics(instance, analyticsProvider.get());
    SettingsActivityInjector.setGamesManager(instance, gameStateProvider.get());
    SettingsActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    SettingsActivityInjector.setDatabase(instance, databaseProvider.get());
    return instance;
  }

  private RewardDialogFragment injectRewardDialogFragment2(RewardDialogFragment instance) {
    RewardDialogFragmentInjector.setSettings(instance, dataManagerProvider.get());
    RewardDialogFragmentInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    RewardDialogFragmentInjector.setRemoteConfig(instance, cacheProvider.get());
    RewardDialogFragmentInjector.setAnalytics(instance, analyticsProvider.get());
    RewardDialogFragmentInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    return instance;
  }

  /**
   * Reached through injectStartActivity. provideMenuCallback builds a new MenuCallback for this
   * activity, while every other argument is a shared singleton.
   */
  private StartActivity injectStartActivity2(StartActivity instance) {
    BaseActivityInjector.setSettings(instance, dataManagerProvider.get());
    BaseActivityInjector.setGamesManager(instance, gameStateProvider.get());
    BaseActivityInjector.setBilling(instance, billingManagerProvider.get());
    BaseActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    BaseActivityInjector.setAnalytics(instance, analyticsProvider.get());
    BaseActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    StartActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    StartActivityInjector.setPrefs(instance, settingsProvider.get());
    StartActivityInjector.setMenuCallback(instance, provideMenuCallback());
    StartActivityInjector.setDatabase(instance, databaseProvider.get());
    return instance;
  }

  private StoreActivity injectStoreActivity2(StoreActivity instance) {
    StoreActivityInjector.setSettings(instance, dataManagerProvider.get());
    StoreActivityInjector.setBilling(instance, billingManagerProvider.get());
    StoreActivityInjector.setAnalytics(instance, analyticsProvider.get());
    StoreActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    StoreActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    StoreActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    return instance;
  }

  private ClueDialog injectClueDialog2(ClueDialog instance) {
    ClueDialogInjector.setDatabase(instance, databaseProvider.get());
    ClueDialogInjector.setAnalytics(instance, analyticsProvider.get());
    return instance;
  }

  private WordleActivity injectWordleActivity2(WordleActivity instance) {
    WordleActivityInjector.setAnalytics(instance, analyticsProvider.get());
    WordleActivityInjector.setSettings(instance, dataManagerProvider.get());
    WordleActivityInjector.setPrefs(instance, settingsProvider.get());
    WordleActivityInjector.setAdManager(instance, mobileAdsManagerProvider.get());
    WordleActivityInjector.setTheme(instance, gridThemeProvider.get());
    WordleActivityInjector.setDatabase(instance, databaseProvider.get());
    WordleActivityInjector.setRemoteConfig(instance, cacheProvider.get());
    WordleActivityInjector.setSoundPlayer(instance, soundPlayerProvider.get());
    WordleActivityInjector.setGamesManager(instance, gameStateProvider.get());
    return instance;
  }

  private WordleStatsDialog injectWordleStatsDialog2(WordleStatsDialog instance) {
    WordleStatsDialogInjector.setDatabase(instance, databaseProvider.get());
    WordleStatsDialogInjector.setTheme(instance, gridThemeProvider.get());
    return instance;
  }

  /**
   * Each public inject method ignores the instance returned by its private counterpart, because
   * the object is changed in place.
   */
  @Override
  public void injectPlayPresenter(PlayPresenter playPresenter) {
    injectPlayPresenter2(playPresenter);
  }

  @Override
  public void injectPlayActivity(PlayActivity playActivity) {
    injectPlayActivity2(playActivity);
  }

  @Override
  public void injectWordEntryDialogFragment(WordEntryDialogFragment wordEntryDialogFragment) {
    injectWordEntryDialogFragment2(wordEntryDialogFragment);
  }

  @Override
  public void injectSettingsDialog(SettingsDialog settingsDialog) {
    injectSettingsDialog2(settingsDialog);
  }

  @Override
  public void injectStartActivity(StartActivity startActivity) {
    injectStartActivity2(startActivity);
  }

  @Override
  public void injectHintDialogFragment(HintDialogFragment hintDialogFragment) {
    injectHintDialogFragment2(hintDialogFragment);
  }

  /**
   * Same parameter type as injectStartActivity, but it runs injectMainActivity2, so the method a
   * caller picks decides whether a MenuCallback is set.
   */
  @Override
  public void injectMainActivity(StartActivity mainActivity) {
    injectMainActivity2(mainActivity);
  }

  @Override
  public void injectGoogleGamesAccountActivity(GoogleGamesAccountActivity googleGamesAccountActivity) {
    injectGoogleGamesAccountActivity2(googleGamesAccountActivity);
  }

  @Override
  public void injectStoreActivity(StoreActivity storeActivity) {
    injectStoreActivity2(storeActivity);
  }

  @Override
  public void injectRewardDialogFragment(RewardDialogFragment rewardDialogFragment) {
    injectRewardDialogFragment2(rewardDialogFragment);
  }

  @Override
  public void injectCategoryListActivity(CategoryListActivity categoryListActivity) {
    injectCategoryListActivity2(categoryListActivity);
  }

  /**
   * On the first call, this builds the analytics chain if no inject method has already done so.
   */
  @Override
  public AnalyticsWrapper getAnalytics() {
    return analyticsProvider.get();
  }

  /**
   * The first call opens the Room database; later calls and all targets share that instance.
   */
  @Override
  public CrossDatabase getDatabase() {
    return databaseProvider.get();
  }

  @Override
  public void injectBaseActivity(GameActivity baseActivity) {
    injectBaseActivity2(baseActivity);
  }

  @Override
  public void injectCrossSettingsActivity(CrossSettingsActivity crossSettingsActivity) {
    injectCrossSettingsActivity2(crossSettingsActivity);
  }

  @Override
  public void injectClueDialog(ClueDialog clueDialog) {
    injectClueDialog2(clueDialog);
  }

  @Override
  public void injectSelectColorsActivity(SelectColorsActivity selectColorsActivity) {
    injectSelectColorsActivity2(selectColorsActivity);
  }

  @Override
  public void injectDialogHelper(DialogHelper dialogHelper) {
    injectDialogHelper2(dialogHelper);
  }

  @Override
  public void injectGeneratorActivity(GeneratorActivity generatorActivity) {
    injectGeneratorActivity2(generatorActivity);
  }

  /**
   * Only SharedPrefsSettings is set.
   */
  @Override
  public void injectConsentDialog(ConsentDialog consentDialog) {
    injectConsentDialog2(consentDialog);
  }

  @Override
  public void injectWordleActivity(WordleActivity wordleActivity) {
    injectWordleActivity2(wordleActivity);
  }

  @Override
  public void injectApp(App app) {
    injectApplication(app);
  }

  @Override
  public void injectGridWordleView(GridWordleView gridWordleView) {
    injectGridWordleView2(gridWordleView);
  }

  @Override
  public void injectProgressHelper(ProgressHelper progressHelper) {
    injectProgressHelper2(progressHelper);
  }

  @Override
  public void injectRewardChestDialog(RewardChestDialog rewardChestDialog) {
    injectRewardChestDialog2(rewardChestDialog);
  }

  @Override
  public void injectWordleStatsDialog(WordleStatsDialog wordleStatsDialog) {
    injectWordleStatsDialog2(wordleStatsDialog);
  }

  @Override
  public void injectSelectLevelFragment(SelectLevelFragment selectLevelFragment) {
    injectSelectLevelFragment2(selectLevelFragment);
  }

  @Override
  public void injectSettingsActivity(SettingsActivity settingsActivity) {
    injectSettingsActivity2(settingsActivity);
  }

  @Override
  public void injectGridWordView(GridWordView gridWordView) {
    injectGridWordView2(gridWordView);
  }

  @Override
  public void injectWordEntryDialog(WordEntryDialog wordEntryDialog) {
    injectWordEntryDialog2(wordEntryDialog);
  }

  @Override
  public void injectFeedbackActivity(FeedbackActivity feedbackActivity) {
    injectFeedbackActivity2(feedbackActivity);
  }

  /**
   * Collects modules for one component. Each build() makes a new component with its own
   * singletons, so two builds yield two databases and two settings objects.
   */
  public static final class Builder {
    private AppModule appModule;

    private MenuModule menuModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module fails here with NullPointerException rather than at build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }


    public AppInjector build() {
      // Throws IllegalStateException if appModule was never set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // There is no setter for menuModule, so the first build creates a default MenuModule, and
      // later builds from the same Builder reuse it.
      if (menuModule == null) {
        this.menuModule = new MenuModule();
      }
      return new DaggerAppComponent(appModule, menuModule);
    }
  }
}
