/*
 * Shows the levels of one category in a grid, loads them off the main thread, and lets the player
 * open a level or unlock a locked one. onCreate reads the category and lock flag from saved state
 * or arguments, then builds the adapter. onCreateView builds the grid. onResume and setCategory
 * call refreshLevels, which reads level infos on the io scheduler, combines them with the score
 * stream and the hide-solved setting, and hands every result to applyLevels on the main thread.
 * Unlocking goes through tryUnlockLevel, which deducts hints in the background. The rewarded-ad
 * path stores pendingLevel and finishes in onReward and onClosed. onPause disposes both
 * subscriptions, dismisses dialogs and captures the scroll state that onSaveInstanceState writes.
 */
package com.belmelor.android.crossword.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.R;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.LevelInfo;
import com.belmelor.android.crossword.db.CrossDatabase;
import com.belmelor.android.crossword.db.DbCategory;
import com.belmelor.android.crossword.play.PlayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adapters.LevelAdapter;
import analytics.AnalyticsWrapper;
import billing.RemoteConfig;
import app.crossword.ActivityUtils;
import app.crossword.MobileAdsManager;
import app.crossword.GamePreferences;
import app.crossword.LevelCatalog;
import app.crossword.LevelLoader;
import app.crossword.LevelStorage;
import app.crossword.LoadLevelData;
import app.crossword.SharedPrefsSettings;
import dialogs.BaseFragment;
import dialogs.UnlockDialogs;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;
import app.tour.SpotlightTour;

public class SelectLevelFragment extends BaseFragment implements View.OnClickListener,
        MobileAdsManager.RewardListener, MobileAdsManager.CloseListener {

    /**
     * The same keys are used for the fragment arguments and for saved instance state.
     */
    private static final String KEY_LEVEL_TYPE = "key_type";
    private static final String KEY_HAVE_LOCK = "key_have_lock";

    /**
     * Package-private so FragmentInjector can assign them; all six are used as non-null once
     * onCreate has run.
     */
    SharedPrefsSettings settings;
    GamePreferences gamePref;
    AnalyticsWrapper analytics;
    RemoteConfig remoteConfig;
    CrossDatabase database;
    MobileAdsManager adManager;

    /**
     * The same instance is passed to LevelAdapter in onCreate and is only cleared and refilled
     * afterwards, never reassigned.
     */
    private List<LevelInfo> levels = new ArrayList<>();
    private String levelType = "";
    private boolean haveLock;
    private LevelAdapter levelAdapter;
    private AlertDialog levelDialog;
    private AlertDialog infoDialog;
    private ViewTreeObserver.OnGlobalLayoutListener tutorialLayoutListener;
    private GridLayoutManager layoutManager;
    private RecyclerView levelList;
    private View emptyView;
    private ProgressBar progressBar;
    private Parcelable layoutManagerState;
    /**
     * Starting from an empty disposable lets dispose be called before any load or unlock has
     * begun.
     */
    private Disposable loadSubscription = Disposables.empty();
    private Disposable unlockSubscription = Disposables.empty();
    /**
     * The default of 3 is replaced in onCreate from the orientation-specific resource.
     */
    int spanCount = 3;
    private SpotlightTour tooltip;
    /**
     * While true, the grid cannot scroll and only the item at position 1 responds to clicks.
     */
    private boolean tutorialShown = false;
    /**
     * Holds the bundle from onViewStateRestored until the first non-empty load can restore the
     * scroll position.
     */
    private Bundle savedState;
    /**
     * The category and file of the level being unlocked through an ad; it is saved under "cat" and
     * "file" so the unlock can finish after recreation.
     */
    private Pair<String, String> pendingLevel;
    /**
     * Set after a reward is granted; onClosed opens the level only while this is true.
     */
    private boolean unlockPending;
    /**
     * Filled on each load and sent to analytics with each unlock.
     */
    private String lastLevelName = "";

    /**
     * Runs for every combination emitted by buildLevelStream. It passes the sorted infos and
     * current score records through copyLevelsUpToProgress, then hands them to
     * LevelLoader.loadLevels with the hide-solved and lock flags.
     */
    private static LoadLevelData buildLevelData(
            String levelType,
            boolean haveLock,
            List<LevelInfo> levelInfos,
            List recordInfos,
            Boolean hideSolved
    ) {
        List<LevelInfo> arrLevels = UnlockDialogs.INSTANCE.copyLevelsUpToProgress(
                levelType,
                levelInfos,
                recordInfos
        );

        return LevelLoader.INSTANCE.loadLevels(arrLevels, hideSolved, haveLock);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) requireContext().getApplicationContext()).getAppComponent().injectSelectLevelFragment(this);
        // Saved state wins over arguments, so a category switched through setCategory survives
        // recreation. The injection above has already filled settings, which the adapter below
        // needs.
        if (savedInstanceState != null) {
            levelType = savedInstanceState.getString(KEY_LEVEL_TYPE);
            haveLock = savedInstanceState.getBoolean(KEY_HAVE_LOCK);

            String category = savedInstanceState.getString("cat");
            String file = savedInstanceState.getString("file");
            // A pending ad unlock is restored only when both parts are non-empty.
            if (ActivityUtils.isNotEmpty(category) && ActivityUtils.isNotEmpty(file)) {
                pendingLevel = new Pair<>(category, file);
            }
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                levelType = arguments.getString(KEY_LEVEL_TYPE);
                haveLock = arguments.getBoolean(KEY_HAVE_LOCK);
            }
        }

        // spanCount must be set here, before onCreateView builds the layout manager, span lookup
        // and spacing decoration from it.
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            spanCount = getResources().getInteger(R.integer.level_columns_landscape);
        } else {
            spanCount = getResources().getInteger(R.integer.level_columns_portrait);
        }
        levelAdapter = new LevelAdapter(levels, this, settings);
    }

    /**
     * Clears the old levels at once so they are not shown while the new category loads. Before
     * onCreate the adapter is null and is skipped. Before the view exists refreshLevels does
     * nothing, and onResume loads later.
     */
    public void setCategory(DbCategory category) {
        levelType = category.id;
        haveLock = category.haveLock;
        levels.clear();
        if (levelAdapter != null) {
            levelAdapter.clearItems();
            levelAdapter.notifyDataSetChanged();
        }

        refreshLevels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_select_level, container, false);
        levelList = layoutView.findViewById(android.R.id.list);
        progressBar = layoutView.findViewById(R.id.progress_bar);
        emptyView = layoutView.findViewById(R.id.empty_view);

        if (SharedPrefsSettings.getThemeStatic() == 1) {
            layoutView.setBackgroundColor(Color.DKGRAY);
        }

        levelList.setHasFixedSize(true);
        levelList.setDrawingCacheEnabled(true);
        levelList.setNestedScrollingEnabled(false);
        levelList.setItemAnimator(new DefaultItemAnimator());

        // Vertical scrolling is refused while the tour is shown, so the highlighted item stays in
        // place.
        layoutManager = new GridLayoutManager(getActivity(), spanCount) {
            @Override
            public boolean canScrollVertically() {
                return !tutorialShown;
            }
        };
        layoutManager.setUsingSpansToEstimateScrollbarDimensions(true);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 3 and 4 take a whole row; every other item takes one cell. Example:
                // with spanCount 3, a type 3 item fills the row alone.
                switch (levelAdapter.getItemViewType(position)) {
                    case 3:
                    case 4:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });
        levelList.setLayoutManager(layoutManager);
        levelList.setAdapter(levelAdapter);

        // Gets its own copy of spanCount, so a later change to the field would not reach it.
        levelList.addItemDecoration(new GridSpacingDecoration(ActivityUtils.dp(60), spanCount));

        levelAdapter.setCompactMode(remoteConfig.isCompactLayout());

        // The lock badge appears for locked categories unless the player is premium.
        if (LevelCatalog.isLocked(levelType) && !gamePref.isPremium()) {
            levelAdapter.setShowLock(true);
        }

        // The listener stays attached and runs on every layout until showTutorial succeeds or the
        // view is destroyed. Item 1 may not be laid out on the first pass.
        if (settings.isFirstPlay() && remoteConfig.isOnboardingEnabled() &&
                remoteConfig.isTutorialEnabled()) {
            levelList.getViewTreeObserver().addOnGlobalLayoutListener(
                    tutorialLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            boolean added = showTutorial();
                            if (added) {
                                levelList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });
        }
        return layoutView;
    }

    private boolean showTutorial() {
        FragmentActivity activity = getActivity();
        // Position 1 is the item the tour points at. Its holder is null until that item has been
        // laid out, which is why the caller retries.
        RecyclerView.ViewHolder holder = levelList.findViewHolderForAdapterPosition(1);
        // Rechecked here because the listener can run well after it was registered.
        boolean showTutorial = remoteConfig.isTutorialEnabled();
        if (showTutorial && holder != null && activity != null && holder.itemView != null) {
            tooltip = new SpotlightTour(activity, settings, analytics);
            tooltip.showViewTour(holder.itemView);
            tutorialShown = true;
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        loadSubscription.dispose();
        // Detaches the tutorial listener if it is still registered, so it cannot run against a
        // destroyed view.
        levelList.getViewTreeObserver().removeOnGlobalLayoutListener(tutorialLayoutListener);
        super.onDestroyView();
        // These views are nulled so refreshLevels, onClick and applyLevels can tell that no view
        // exists.
        levelList = null;
        progressBar = null;
        emptyView = null;
        layoutManager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a running load and any unlock that has not finished; onResume starts a new load.
        loadSubscription.dispose();
        unlockSubscription.dispose();
        if (levelDialog != null) {
            levelDialog.dismiss();
            levelDialog = null;
        }

        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
        if (levelList != null) {
            // The scroll state is captured here while the list still exists. onSaveInstanceState
            // only writes what was captured.
            layoutManagerState = levelList.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so results from a finished game show when the player returns.
        refreshLevels();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only state captured in onPause is written; nothing is saved if the view never existed.
        if (layoutManagerState != null) {
            outState.putParcelable("EXTRAS_LAYOUT_MANAGER_STATE", layoutManagerState);
        }
        outState.putBoolean(KEY_HAVE_LOCK, haveLock);
        outState.putString(KEY_LEVEL_TYPE, levelType);
        if (pendingLevel != null) {
            outState.putString("cat", pendingLevel.first);
            outState.putString("file", pendingLevel.second);
        }
        Timber.d("onSaveInstanceState %s", toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        // Kept for later because scroll restoration has to wait until applyLevels has items.
        this.savedState = savedState;
    }

    private void restoreLayoutState(Bundle savedInstanceState) {
        Parcelable state = savedInstanceState != null
                ? savedInstanceState.getParcelable("EXTRAS_LAYOUT_MANAGER_STATE")
                : null;
        // A null bundle, missing state or destroyed view leaves the scroll position unchanged.
        if (state != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(state);
        }
    }

    @Override
    public void onReward(int amount) {
        // The ad already paid for the unlock, so the cost is 0 and the level is not opened here.
        // onClosed opens it once the ad is gone.
        if (pendingLevel != null) {
            tryUnlockLevel(pendingLevel, 0, false);
            analytics.logEvent("unlock_ad");
            this.unlockPending = true;
        }
    }

    @Override
    public void onClosed() {
        // Opens the level only if a reward arrived first. Either way the ad listeners are removed,
        // so a later ad does not act on this fragment.
        if (pendingLevel != null && unlockPending) {
            unlockPending = false;
            startPlayActivity(pendingLevel.first, pendingLevel.second, false);
        }
        adManager.removeListener(this);
        adManager.setCloseListener(null);
    }

    @Override
    public void onAdDismissed() {}

    @Override
    public void onClick(View v) {
        // The view may already be destroyed when a click arrives.
        if (levelList == null) {
            return;
        }
        int position = levelList.getChildAdapterPosition(v);
        if (position != RecyclerView.NO_POSITION) {
            // During the tour, clicks on any other item are ignored.
            if (tutorialShown && position != 1) {
                return;
            }
            LevelInfo info = levelAdapter.getLevelInfo(position);
            // An activated item is a locked level, so it opens the unlock dialog instead of the
            // game.
            if (v.isActivated()) {
                showUnlockDialog(info);
            } else {
                startPlayActivity(info.getCategory(), info.getFile(), info.getSolvedInCloud());
            }
            // Any handled click ends the tour, which also re-enables scrolling.
            tutorialShown = false;
            if (tooltip != null) {
                tooltip.dismiss();
                tooltip = null;
            }
        }
    }

    private void showUnlockDialog(LevelInfo levelInfo) {
        final int hintCount = remoteConfig.getUnlockCost();
        // This local pair shadows the field. The field is set only if the player chooses the ad,
        // in startTryUnlock.
        final Pair<String, String> pendingLevel = new Pair<>(levelInfo.getCategory(), levelInfo.getFile());
        // requireActivity throws once the fragment is detached; that exception is caught and
        // logged below, and no dialog is shown.
        try {
            FragmentActivity activity = requireActivity();

            ActivityUtils.applyDialogTheme(activity, R.attr.unlockDialogTheme);
            int color = LevelCatalog.getCategoryColor(levelType);

            // The hint path charges hintCount and opens the level when done.
            Function0<Unit> onUnlockAfterAd = () -> unlockAfterAd(pendingLevel, hintCount);
            // With ad unlocks enabled the dialog offers both hints and an ad; otherwise it offers
            // hints only.
            if (remoteConfig.isAdUnlockEnabled()) {
                levelDialog = UnlockDialogs.INSTANCE.showUnlockOrWatchDialog(
                        activity,
                        hintCount,
                        color,
                        onUnlockAfterAd,
                        () -> startTryUnlock(pendingLevel, activity)
                );
            } else {
                levelDialog = UnlockDialogs.INSTANCE.showUnlockDialog(
                        activity,
                        hintCount,
                        color,
                        onUnlockAfterAd
                );
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private Unit unlockAfterAd(Pair<String, String> pendingLevel, int hintCount) {
        tryUnlockLevel(
                pendingLevel,
                hintCount,
                true
        );
        return null;
    }

    private Unit startTryUnlock(Pair<String, String> pendingLevel, FragmentActivity activity) {
        // Stored so onReward, onClosed and onSaveInstanceState can find the level after the ad.
        this.pendingLevel = pendingLevel;
        adManager.addListener(SelectLevelFragment.this);
        adManager.setCloseListener(SelectLevelFragment.this);
        adManager.showRewarded(activity);
        analytics.logEvent("try_unlock_ad");
        return null;
    }

    public void showInfoDialog() {
        infoDialog = new AlertDialog.Builder(requireContext())
                .setMessage(R.string.level_list_info)
                .setNeutralButton(android.R.string.ok, this::onInfoDialogOk)
                .setCancelable(true)
                .show();
    }

    private void onInfoDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        infoDialog = null;
    }

    private void startPlayActivity(String levelType, String levelFilename, boolean showInfo) {
        // The last argument comes from the level's cloud-solved flag on a normal click, and is
        // false after an unlock.
        Intent intent = PlayActivity.Companion.newIntent(getActivity(), levelType, levelFilename, showInfo);
        startActivity(intent);
        // Removes the ad listeners on every launch, so an ad shown later cannot reopen a level.
        adManager.removeListener(this);
        adManager.setCloseListener(null);
        unlockPending = false;
    }

    private void scrollListTo(int levelCount) {
        // Scrolls only when the list is still at the top, so a position the player has chosen is
        // kept. Example: a first unsolved index of 10 scrolls to position 12.
        if (levelList != null && levelList.computeVerticalScrollOffset() == 0) {
            levelList.scrollToPosition(levelCount + 2);
        }
    }

    private void tryUnlockLevel(
            Pair<String, String> pendingLevel,
            final int hintCount,
            boolean openLevel
    ) {
        // The balance is checked on the main thread before any work starts. A cost of 0 from the
        // ad path always passes.
        if (settings.getHints() >= hintCount) {
            // Cancels an unlock still running from an earlier tap before starting a new one.
            unlockSubscription.dispose();
            unlockSubscription = Completable.fromAction(
                    () -> unlockLevel(pendingLevel, hintCount))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> openUnlockedLevel(openLevel, pendingLevel));
        } else {
            App.showToast(getActivity(), getString(R.string.not_enough_hints));
        }
    }

    public void refreshLevels() {
        // Without a view there is nothing to update; onResume calls again once the view exists.
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Hidden types leave the progress bar visible and load nothing.
        if (ActivityUtils.isHiddenType(levelType)) {
            return;
        }
        // The list is hidden only on the first load; later refreshes keep the old items visible
        // until new data arrives.
        if (levels.size() == 0) {
            levelList.setVisibility(View.INVISIBLE);
        }
        // The stream keeps running after the first result, so onNext fires again whenever scores
        // or the hide-solved setting change. It lasts until the next refresh, onPause or
        // onDestroyView.
        loadSubscription.dispose();
        loadSubscription = (Disposable) loadLevels(levelType, haveLock, settings.getLastForward())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        new DisposableObserver<LoadLevelData>() {
                            @Override
                            public void onComplete() {}

                            @Override
                            public void onError(Throwable e) {
                                Timber.e(e);
                                progressBar.setVisibility(View.GONE);
                                levelList.setVisibility(View.VISIBLE);
                            }


                            @Override
                            public void onNext(LoadLevelData levelData) {
                                handleLevels(levelData);
                            }

                            public void handleLevels(LoadLevelData levelData) {
                                // Each emission recomputes the analytics name and replaces the
                                // whole adapter list.
                                int index = levelData.getFirstUnSolvedLvl();
                                List<LevelInfo> levelInfos = levelData.getData();
                                lastLevelName = LevelLoader.INSTANCE.formatSolvedList(
                                        levelType,
                                        levelInfos
                                );
                                applyLevels(levelInfos, index, levelData.isAllSolved());
                                if (levelInfos.isEmpty()) {
                                    Timber.d("empty level data %s", levelType);
                                }
                                levelList.setVisibility(View.VISIBLE);
                            }
                        });
    }

    private Observable<LoadLevelData> loadLevels(
            String type,
            boolean haveLock,
            Pair<String, Integer> pendingLevel
    ) {
        // The level infos are read from storage once per subscription; later emissions reuse that
        // same list.
        return Single
                .fromCallable(() -> loadLevelList(type, pendingLevel))
                .flatMapObservable(levelInfos -> {
                    return buildLevelStream(type, haveLock, levelInfos);
                });
    }

    private static List<LevelInfo> loadLevelList(String type, Pair<String, Integer> pendingLevel) {
        Timber.d("start loading levels %s", type);
        long startTime = System.currentTimeMillis();
        Map<String, LevelInfo> infoMap = LevelStorage.loadLevelInfos(type);

        List<LevelInfo> levelInfos = new ArrayList<>(infoMap.values());

        // Mark the solved level named in the category key "<type>_<name>" as having a prize
        if (pendingLevel != null && pendingLevel.first != null) {
            // Example: a key "tour_7" splits into "tour" and "7". If the type is "tour", the first
            // solved level named "7" gets the prize flag. A key with an extra underscore splits
            // into three parts and is ignored.
            String[] pair = pendingLevel.first.split("_");
            if (pair.length == 2 && type.equals(pair[0]) && pair[1] != null) {
                for (LevelInfo levelInfo : levelInfos) {
                    if (levelInfo.isSolved() && pair[1].equals(levelInfo.getName())) {
                        levelInfo.setHasPrize(true);
                        break;
                    }
                }
            }
        }

        // The sort order depends on the category type.
        Collections.sort(levelInfos, new LevelCatalog.LevelInfoComparator(type));
        Timber.d("end loading levels %s", System.currentTimeMillis() - startTime);
        return levelInfos;
    }

    private ObservableSource<LoadLevelData> buildLevelStream(
            final String type,
            final boolean haveLock,
            final List<LevelInfo> levels
    ) {
        // Emits nothing until scores and the setting have each produced a value, then emits on
        // each change. distinctUntilChanged drops repeated equal values, so identical results are
        // not rebuilt.
        return Observable.combineLatest(
                Observable.just(levels),
                database.observeScores().toObservable().distinctUntilChanged(),
                settings.getHideSolvedObservable().distinctUntilChanged(),
                (levelInfos, scores, hideSolved) -> buildLevelData(type, haveLock, levelInfos, scores, hideSolved)
        );
    }

    /**
     * Runs on the io scheduler. The file name comes from the fragment's current levelType, not
     * from the first part of the pair.
     */
    private void unlockLevel(final Pair<String, String> values, final int hintCount) {
        String levelName = values.second;
        String levelFilename = Level.getFullName(levelType, levelName);
        database.makeUnlocked(levelFilename);

        settings.addHints(-hintCount);
        analytics.logLevelUnlocked(levelFilename, lastLevelName);
        // The exhausted event fires only when the balance lands exactly on 0.
        if (settings.getHints() == 0) {
            analytics.logHintsExhausted(null);
        }
    }

    private void openUnlockedLevel(boolean openLevel, Pair<String, String> pendingLevel) {
        // Completion can arrive after the fragment is detached, when starting an activity would
        // fail.
        if (isAdded() && openLevel) {
            startPlayActivity(pendingLevel.first, pendingLevel.second, false);
        }
    }

    /**
     * The shared list is updated even without a view, so a view created later starts with the
     * newest data.
     */
    private void applyLevels(List<LevelInfo> levels, final int firstUnsolvedLevel, boolean allSolved) {
        this.levels.clear();
        this.levels.addAll(levels);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // An empty result never counts as all solved.
            levelAdapter.setAllSolved(!levels.isEmpty() && allSolved);
            levelAdapter.notifyDataSetChanged();
            if (ActivityUtils.hasItems(levels)) {
                // A restored scroll position wins over the automatic scroll. It is used once, so
                // later emissions fall through to scrollListTo.
                if (savedState != null) {
                    restoreLayoutState(savedState);
                    savedState = null;
                } else if (firstUnsolvedLevel >= 0) {
                    // Posted so the scroll runs after the list has laid out the new items.
                    levelList.post(() -> scrollListTo(firstUnsolvedLevel));
                }
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds bottom spacing to the items it counts as the last row. Example: 10 items and 3 columns
     * give 9 counted items and 3 rows, so positions above 6 (7, 8 and 9) get the spacing.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;

        public GridSpacingDecoration(int spacing, int span) {
            this.spacing = spacing;
            spanCount = span;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            double counts = parent.getAdapter().getItemCount() - 1;
            int rowCount = (int) Math.ceil((double) counts / spanCount);
            if (parent.getChildAdapterPosition(view) > (rowCount - 1) * spanCount) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = 0;
            }
        }
    }

}
