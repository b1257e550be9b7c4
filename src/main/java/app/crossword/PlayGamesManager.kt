/*
 * Connects the crossword game to Google Play Games for sign-in, achievements, leaderboards and a
 * single cloud-save slot. A successful sign-in sets isConnected, and then onConnected builds the
 * four clients, fetches the player, unlocks deferred achievements and may push leaderboard scores.
 * onDisconnected nulls the clients and tells listeners. No achievement, score or snapshot call is
 * made until a sign-in has succeeded: those methods return early, report failure, or set a pending
 * flag while their client is null. Cloud saves build a summary of all levels and promos off the
 * main thread, serialize it with SaveCodec and write it to the slot. Reading the slot merges the
 * summary back into the database and promo prefs.
 */
package app.crossword

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.crossword.ui.BaseActivity
import promo.PromoPrefs
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbLevel
import com.belmelor.android.crossword.R
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PlayGamesManager(
    private val context: Context,
    private val gamePrefs: GamePreferences,
    private val database: CrossDatabase,
    private val prefs: SharedPrefsSettings,
    private val promoPrefs: PromoPrefs
) {

    /**
     * These four clients are set together in onConnected and cleared together in onDisconnected.
     * Every other method checks whether its client is null to decide whether it may call Play
     * Games.
     */
    private var playersClient: PlayersClient? = null
    private var leaderboardsClient: LeaderboardsClient? = null
    private var achievementsClient: AchievementsClient? = null
    private var snapshotsClient: SnapshotsClient? = null

    /**
     * Cached by fetchPlayerInfo. A failed fetch stores an empty string rather than null, and
     * onDisconnected leaves both values in place.
     */
    private var playerName: String? = null
    private var playerIconUri: Uri? = null

    /**
     * Set to true only after an authenticated result in onSignInChecked or onSignInResult. Set to
     * false by signOut or by a failed silent check.
     */
    private var isConnected = false
    private val achievementFlags = AchievementFlags()
    /**
     * Holds the running score sync so that syncScores can dispose of it before starting another.
     */
    private var subscription: Disposable = Disposables.empty()

    interface PlayerListener {
        fun onSignedOut()
        fun onPlayerChanged(name: String)
    }

    /**
     * Because this is a set, registering the same listener twice still gives it only one callback
     * per event.
     */
    private val listeners = HashSet<PlayerListener>()

    fun addListener(view: PlayerListener) {
        listeners.add(view)
    }

    fun removeListener(view: PlayerListener) {
        listeners.remove(view)
    }

    fun getPlayerName(): String? = playerName

    fun getPlayerIconUri(): Uri? = playerIconUri

    interface SnapshotCallback {
        fun onUpdated()
        fun onEmpty()
        fun onSaveFailed()
        fun onOpenFailed()
        fun onWriteDone()
    }

    /**
     * Initializes the SDK on every call, then reports the cached state without a new
     * authentication check. If connected with a name, listeners get onPlayerChanged. If connected
     * without a name, fetchPlayerInfo runs and notifies them on success. If not connected,
     * listeners get onSignedOut.
     */
    fun refreshSignInState() {
        PlayGamesSdk.initialize(context)

        if (isConnected) {
            if (ActivityUtils.isNotEmpty(playerName)) {
                for (view in listeners) view.onPlayerChanged(playerName ?: "-")
            } else {
                fetchPlayerInfo()
            }
        } else {
            for (view in listeners) view.onSignedOut()
        }
    }

    /**
     * Does nothing until onConnected has created playersClient. On success it caches the name and
     * icon and notifies listeners. On failure it logs the error, stores an empty name and notifies
     * no one.
     */
    private fun fetchPlayerInfo() {
        val client = playersClient ?: return
        client.currentPlayer.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val player = task.result
                playerName = player.displayName
                playerIconUri = player.iconImageUri
                for (view in listeners) view.onPlayerChanged(playerName ?: "unknown")
            } else {
                Timber.e(task.exception)
                playerName = ""
            }
        }
    }

    fun isSignedIn(): Boolean = isConnected

    /**
     * Does nothing. Sign-in outcomes are handled by the task listeners set up in signInSilently
     * and signIn.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * If already connected with a known name, this re-notifies listeners and reruns onConnected,
     * passing resolve as the silent flag, so resolve = true skips syncScores. Otherwise resolve =
     * true returns with no check at all, and only resolve = false asks Play Games whether the
     * player is authenticated.
     */
    fun signInSilently(activity: Activity, resolve: Boolean) {
        Timber.d("signInSilently()")
        if (isConnected && ActivityUtils.isNotEmpty(playerName)) {
            for (view in listeners) view.onPlayerChanged(playerName!!)
            onConnected(activity, resolve)
            return
        }
        if (resolve) return

        val client = PlayGames.getGamesSignInClient(activity)
        client.isAuthenticated().addOnCompleteListener { task -> onSignInChecked(activity, task) }
    }

    /**
     * Unlike onSignInResult, a negative silent check actively signs out: it clears the clients and
     * sends onSignedOut to every listener.
     */
    private fun onSignInChecked(activity: Activity, task: Task<AuthenticationResult>) {
        // The connection counts only when the task succeeds and its result's isAuthenticated
        // also holds.
        if (task.isSuccessful && task.result.isAuthenticated) {
            isConnected = true
            onConnected(activity, false)
        } else {
            isConnected = false
            onDisconnected()
        }
    }

    /**
     * Interactive sign-in. Its outcome goes to onSignInResult, which only ever moves the state
     * towards connected.
     */
    fun signIn(activity: Activity) {
        val client = PlayGames.getGamesSignInClient(activity)
        client.signIn().addOnCompleteListener { task -> onSignInResult(activity, task) }
    }

    /**
     * Clears only local state and clients. No sign-out request is sent to Play Games here.
     */
    fun signOut() {
        isConnected = false
        onDisconnected()
    }

    /**
     * A failed task, or a player who did not authenticate, leaves the connection state and the
     * listeners unchanged.
     */
    private fun onSignInResult(activity: Activity, task: Task<AuthenticationResult>) {
        if (task.isSuccessful && task.result.isAuthenticated) {
            isConnected = true
            // Passing false means syncScores runs once the clients exist.
            onConnected(activity, false)
        }
    }

    /**
     * Adds one step. Unlike the unlock methods, this sets no pending flag, so the step is dropped
     * while signed out.
     */
    fun onWordleSolved() {
        Timber.d("onWordleSolved")
        achievementsClient?.increment(context.getString(R.string.achievement_wordle_solved), 1)
    }

    /**
     * No callback is passed, so a failure here is only logged.
     */
    fun saveIfEnabled() {
        if (gamePrefs.isCloudSaveEnabled()) {
            uploadLevels(null)
        }
    }

    /**
     * Reads all levels and promos through the schedulers from SchedulerTransformers, then
     * serializes and writes them. Only an error while building the summary calls onSaveFailed.
     * While signed out, writeSnapshot returns without invoking any callback.
     */
    fun uploadLevels(callback: SnapshotCallback?) {
        Single.fromCallable<SaveCodec.SaveData> { buildLevelSummary(this) }
            .compose(SchedulerTransformers.getSingleSchedulers<SaveCodec.SaveData>())
            .subscribe(
                { summary -> writeSnapshot(SaveCodec.serialize(summary), callback) },
                { error -> Timber.e(error); callback?.onSaveFailed() }
            )
    }

    fun isCloudSaveEnabled(): Boolean = gamePrefs.isCloudSaveEnabled()

    fun setCloudSaveEnabled(value: Boolean) {
        gamePrefs.setCloudSaveEnabled(value)
    }

    /**
     * Uses the same slot name and arguments as writeSnapshot, so reads and writes share one save.
     * If reading the contents fails, readSnapshotBytes yields null, which loadSnapshot reports as
     * onEmpty rather than as a failure.
     */
    fun openSnapshot(callback: SnapshotCallback?) {
        val client = snapshotsClient
        if (client == null) {
            callback?.onOpenFailed()
            return
        }
        client.open("single", true, 3)
            .addOnFailureListener { error -> onOpenSnapshotFailed(callback, error) }
            .continueWith { task -> readSnapshotBytes(task) }
            .addOnCompleteListener { task -> onSnapshotBytesRead(this, callback, task) }
    }

    /**
     * A null or zero-length payload gives onEmpty and changes nothing. Otherwise the first-play
     * flag is marked done before the merge starts. The merge runs on the io scheduler; success
     * calls onUpdated and an error calls onOpenFailed.
     */
    private fun loadSnapshot(data: ByteArray?, callback: SnapshotCallback?) {
        if (data == null || data.size == 0) {
            callback?.onEmpty()
            return
        }
        if (prefs.isFirstPlay) prefs.markFirstPlayDone()

        Completable.fromAction { mergeSnapshot(data, this) }
            .compose(SchedulerTransformers.getCompletableSchedulers())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { notifySaveSuccess(callback) },
                { error -> Timber.e(error); callback?.onOpenFailed() }
            )
    }

    /**
     * Returns silently while signed out. An empty payload is reported as onSaveFailed before any
     * slot is opened. The open result is reduced to its snapshot by extractSnapshot and handed to
     * commitSnapshot.
     */
    private fun writeSnapshot(data: ByteArray?, callback: SnapshotCallback?) {
        val client = snapshotsClient ?: return
        if (data == null || data.size == 0) {
            callback?.onSaveFailed()
            return
        }
        client.open("single", true, 3)
            .addOnFailureListener { error -> Timber.e(error, "Error while opening Snapshot.") }
            .continueWith { task -> extractSnapshot(task) }
            .addOnCompleteListener { task -> commitSnapshot(client, task, data, callback) }
    }

    /**
     * Checks snapshotsClient again because a sign-out can happen while the open is pending; in
     * that case nothing is written and no callback runs. A null snapshot skips the write but still
     * calls onWriteDone. Any exception, including reading the result of a failed task, is logged
     * and reported as onSaveFailed.
     */
    private fun commitSnapshot(
        client: SnapshotsClient,
        task: Task<Snapshot?>,
        data: ByteArray,
        callback: SnapshotCallback?
    ) {
        if (snapshotsClient == null) return
        try {
            val snapshot = task.result
            if (snapshot != null) {
                snapshot.snapshotContents.writeBytes(data)
                client.commitAndClose(snapshot, SnapshotMetadataChange.Builder().build())
            }
            callback?.onWriteDone()
        } catch (e: Exception) {
            Timber.e(e, "Error while trying to save game")
            callback?.onSaveFailed()
        }
    }

    /**
     * Request code 5002 keeps this result apart from the leaderboard screen's 5001. While signed
     * out, nothing happens.
     */
    fun showAchievements(activity: BaseActivity) {
        val client = achievementsClient ?: return
        val achievementTask = client.achievementsIntent
        if (achievementTask != null) {
            val successTask = achievementTask.addOnSuccessListener { intent ->
                activity.startActivityForResult(intent!!, 5002)
            }
            successTask?.addOnFailureListener { error -> Timber.e(error) }
        }
    }

    fun showLeaderboards(activity: BaseActivity) {
        val client = leaderboardsClient ?: return
        val leaderboardTask = client.allLeaderboardsIntent
        if (leaderboardTask != null) {
            val successTask = leaderboardTask.addOnSuccessListener { intent ->
                activity.startActivityForResult(intent!!, 5001)
            }
            successTask?.addOnFailureListener { error -> Timber.e(error) }
        }
    }

    /**
     * Achievement steps are issued first, on the caller's thread. The score is then saved off the
     * main thread. Leaderboards and the cloud slot are touched only when computeScoreUpdate
     * reports true, and in that case it always supplies a summary, so result.second is non-null.
     */
    fun submitLevelScore(level: Level, score: Long) {
        Timber.d("updateScoresAndAchievements")
        unlockScoreAchievements(level, level.hintUsed.toLong())
        Single.fromCallable<Pair<Boolean, SaveCodec.SaveData?>> { computeScoreUpdate(level, this, score) }
            .compose(SchedulerTransformers.getSingleSchedulers<Pair<Boolean, SaveCodec.SaveData?>>())
            .subscribe { result ->
                if (result.first) {
                    syncScores()
                    if (isCloudSaveEnabled()) {
                        writeSnapshot(SaveCodec.serialize(result.second!!), null)
                    }
                }
            }
    }

    /**
     * loadLevelSnapshot resets the named level's row. A missing row yields a null value, so
     * nothing is uploaded. Otherwise the fresh summary is written if cloud save is on.
     */
    fun loadLevel(levelName: String) {
        Single.fromCallable<Result> { loadLevelSnapshot(this, levelName) }
            .compose(SchedulerTransformers.getSingleSchedulers<Result>())
            .subscribe { snapshot ->
                if (isCloudSaveEnabled() && snapshot.value != null) {
                    writeSnapshot(snapshot.value as ByteArray, null)
                }
            }
    }

    /**
     * Unlocks once the stored hint count reaches 50. Below that, or while signed out, nothing is
     * recorded for later.
     */
    fun checkAchievements(activity: Activity) {
        val client = achievementsClient
        if (client != null && prefs.hints >= 50) {
            client.unlock(context.getString(R.string.achievement_dont_talk_to_strangers))
        }
    }

    /**
     * Each unlock method follows the same pattern: unlock now when connected, otherwise set its
     * own flag. unlockPendingAchievements maps that flag back to the same achievement id on the
     * next connection.
     */
    fun unlockThirtyDayStreakAchievement(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_a_stroke_of_luck))
        } else {
            achievementFlags.startPending = true
        }
    }

    fun unlockFiveDayStreakAchievement(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_tell_me_how))
        } else {
            achievementFlags.solvedPending = true
        }
    }

    fun unlockSolverAchievement(activity: Activity) {
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_puzzler))
        } else {
            achievementFlags.unlockPending = true
        }
    }

    fun unlockLuckyAchievement() {
        Timber.d("unlockLuckyAchievement")
        val client = achievementsClient
        if (client != null) {
            client.unlock(context.getString(R.string.achievement_lucky_guess))
        } else {
            achievementFlags.luckyPending = true
        }
    }

    /**
     * Only a first solve counts, meaning oldScore is below zero. Example: oldScore -1, hintsUsed 0
     * and a category that is not easy gives one step on each of the five solve-count achievements
     * plus mind_reader. With solvedCount at 25 or more, the 25 achievement is also unlocked
     * outright. While signed out, nothing is recorded.
     */
    private fun unlockScoreAchievements(level: Level, hintsUsed: Long) {
        val client = achievementsClient ?: return
        if (level.oldScore >= 0) return

        client.increment(context.getString(R.string.achievement_infinite_challenge_10_solved), 1)
        client.increment(context.getString(R.string.achievement_infinite_challenge_25_solved), 1)
        client.increment(context.getString(R.string.achievement_infinite_challenge_50_solved), 1)
        client.increment(context.getString(R.string.achievement_infinite_challenge_100_solved), 1)
        client.increment(context.getString(R.string.achievement_infinite_challenge_300_solved), 1)

        if (hintsUsed == 0L && !LevelCatalog.isEasyCategory(level)) {
            client.unlock(context.getString(R.string.achievement_mind_reader))
        }
        if (prefs.solvedCount >= 25) {
            client.unlock(context.getString(R.string.achievement_infinite_challenge_25_solved))
        }
    }

    /**
     * The thresholds are cumulative. A score of 60 unlocks the 10, 25 and 50 achievements but not
     * 100 or 300.
     */
    fun unlockScoreMilestones(score: Int) {
        val client = achievementsClient ?: return
        if (score >= 10) client.unlock(context.getString(R.string.achievement_infinite_challenge_10_solved))
        if (score >= 25) client.unlock(context.getString(R.string.achievement_infinite_challenge_25_solved))
        if (score >= 50) client.unlock(context.getString(R.string.achievement_infinite_challenge_50_solved))
        if (score >= 100) client.unlock(context.getString(R.string.achievement_infinite_challenge_100_solved))
        if (score >= 300) client.unlock(context.getString(R.string.achievement_infinite_challenge_300_solved))
    }

    /**
     * The clients are created from the given activity, and isConnected is already true here, which
     * unlockPendingAchievements requires. The order is: fetch the player, flush the deferred
     * unlocks, check the hint achievement, then sync scores unless silent.
     */
    private fun onConnected(activity: Activity, silent: Boolean) {
        Timber.d("connected to Google APIs")
        leaderboardsClient = PlayGames.getLeaderboardsClient(activity)
        achievementsClient = PlayGames.getAchievementsClient(activity)
        playersClient = PlayGames.getPlayersClient(activity)
        snapshotsClient = PlayGames.getSnapshotsClient(activity)

        fetchPlayerInfo()
        unlockPendingAchievements()
        checkAchievements(activity)
        if (!silent) syncScores()
    }

    /**
     * The cached player name, icon and pending achievement flags survive this call.
     */
    private fun onDisconnected() {
        leaderboardsClient = null
        playersClient = null
        achievementsClient = null
        snapshotsClient = null
        for (view in listeners) view.onSignedOut()
    }

    /**
     * Each flag is cleared only after its unlock has been issued, so a flag stays set until a
     * connected client exists.
     */
    private fun unlockPendingAchievements() {
        if (!isConnected) return
        val client = achievementsClient ?: return

        if (achievementFlags.solvedPending) {
            client.unlock(context.getString(R.string.achievement_tell_me_how))
            achievementFlags.solvedPending = false
        }
        if (achievementFlags.startPending) {
            client.unlock(context.getString(R.string.achievement_a_stroke_of_luck))
            achievementFlags.startPending = false
        }
        if (achievementFlags.unlockPending) {
            client.unlock(context.getString(R.string.achievement_puzzler))
            achievementFlags.unlockPending = false
        }
        if (achievementFlags.luckyPending) {
            client.unlock(context.getString(R.string.achievement_lucky_guess))
            achievementFlags.luckyPending = false
        }
    }

    /**
     * Scores are collected on the io scheduler and submitted on the main thread. The client is
     * read at delivery time, so a sign-out in between drops the whole batch. Entries that are null
     * or not positive are skipped, and each submit's exception is caught so that one failing board
     * does not stop the rest.
     */
    private fun syncScores() {
        subscription.dispose()
        val progressSingle = Single.fromCallable<HashMap<Int, Long>> { collectScores(this) }
            .subscribeOn(Schedulers.io())

        subscription = progressSingle
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { progressMap ->
                val client = leaderboardsClient ?: return@subscribe
                for (resId in progressMap.keys) {
                    val score = progressMap[resId]
                    if (score != null && score > 0) {
                        try {
                            client.submitScore(context.getString(resId), score)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
            }
    }

    // Achievements earned while signed out, unlocked on the next connection.
    private class AchievementFlags {
        var solvedPending: Boolean = false
        var startPending: Boolean = false
        var unlockPending: Boolean = false
        var luckyPending: Boolean = false
    }

    companion object {
        /**
         * The companion helpers take the manager explicitly so they can reach its database and
         * prefs from the Rx and task callbacks.
         */
        private fun onOpenSnapshotFailed(callback: SnapshotCallback?, e: Exception) {
            Timber.e(e, "Error while opening Snapshot.")
            callback?.onOpenFailed()
        }

        /**
         * Takes the data side of the open result. A failure while reading the contents returns
         * null instead of failing the task.
         */
        private fun readSnapshotBytes(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): ByteArray? {
            val snapshot = task.result.data!!
            return try {
                snapshot.snapshotContents.readFully()
            } catch (e: Exception) {
                Timber.e(e, "Error while reading Snapshot.")
                null
            }
        }

        private fun onSnapshotBytesRead(
            manager: PlayGamesManager,
            callback: SnapshotCallback?,
            task: Task<ByteArray?>
        ) {
            try {
                manager.loadSnapshot(task.result, callback)
            } catch (e: Exception) {
                Timber.e(e)
                callback?.onOpenFailed()
            }
        }

        /**
         * If SaveCodec cannot parse the save, the database and promos stay untouched. Otherwise
         * the save is merged with the local levels, the merged scores are written, and the saved
         * promos are passed to setPromos.
         */
        private fun mergeSnapshot(data: ByteArray, manager: PlayGamesManager) {
            val save = SaveCodec.parseSave(data)
            if (save != null) {
                val levels = manager.database.getAllLevels()
                val merged = SaveCodec.mergeSave(save, levels)
                manager.database.updateScores(merged)
                manager.promoPrefs.setPromos(save.promos)
            }
        }

        private fun notifySaveSuccess(callback: SnapshotCallback?) {
            Timber.d("updated")
            callback?.onUpdated()
        }

        /**
         * Keys are string resource ids, which syncScores resolves to leaderboard ids. The map
         * holds the total score, the solved count, and one score per category that has a name
         * resource; categories without one are left out.
         */
        private fun collectScores(manager: PlayGamesManager): HashMap<Int, Long> {
            val progressMap = HashMap<Int, Long>()
            progressMap[R.string.highest_rating] = manager.database.getTotalScore()
            progressMap[R.string.solved_level_number] = manager.prefs.solvedCount.toLong()

            val categories = LevelCatalog.buildCategories(null)
            for (category in categories) {
                val categoryId = category.id
                val resId = LevelCatalog.getCategoryNameRes(categoryId)
                if (resId != null) {
                    progressMap[resId] = manager.database.getCategoryScore(categoryId)
                }
            }
            return progressMap
        }

        private fun buildLevelSummary(manager: PlayGamesManager): SaveCodec.SaveData {
            val levels = manager.database.getAllLevels()
            return SaveCodec.buildSave(levels, manager.promoPrefs.getPromos())
        }

        /**
         * Generated levels return (false, null) before anything is written, so the caller skips
         * both syncing and uploading. Otherwise the score, hints and seconds are saved, and the
         * summary is rebuilt from every level, including this one.
         */
        private fun computeScoreUpdate(
            level: Level,
            manager: PlayGamesManager,
            score: Long
        ): Pair<Boolean, SaveCodec.SaveData?> {
            val levelName = level.fullName
            val promos = manager.promoPrefs.getPromos()
            // Scores of generated levels are not stored
            if (level.isGenerated) return Pair(false, null)

            manager.database.saveScore(levelName, score, level.hintUsed, level.seconds.toLong())
            val levels = manager.database.getAllLevels()
            return Pair(true, SaveCodec.buildSave(levels, promos))
        }

        /**
         * Replaces the row with a fresh DbLevel that keeps the unlocked state and carries the old
         * realScore as its old score. The complete summary is then serialized, not just this
         * level.
         */
        private fun loadLevelSnapshot(manager: PlayGamesManager, levelName: String): Result {
            val levelDao = manager.database.levelDao()
            val existing = levelDao.getByLevel(levelName) ?: return Result(null as Any?)

            val updated = DbLevel(levelName, null, 0, 0L)
            updated.unlocked = existing.unlocked
            existing.realScore?.let { updated.setOldScore(it.toLong()) }
            levelDao.insert(updated)

            val promoSet = manager.promoPrefs.getPromos()
            val levels = manager.database.getAllLevels()
            val serialized = SaveCodec.serialize(SaveCodec.buildSave(levels, promoSet))
            return Result(serialized)
        }

        /**
         * Returns null when the open produced a conflict rather than data; commitSnapshot then
         * writes nothing.
         */
        private fun extractSnapshot(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): Snapshot? {
            return task.result.data
        }
    }
}
