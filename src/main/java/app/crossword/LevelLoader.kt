/*
 * Counts solved levels and clues for stats, decides which levels are unlocked and which level
 * follows each one, merges cloud scores, and picks a word to guess from zipped asset word lists.
 * buildLevelStats reads every default category through LevelStorage and the database. loadLevels
 * and applyCloudScores change the LevelInfo objects they receive in place. Both word lists share
 * one framing: a length byte, then that many scrambled characters.
 */
package app.crossword

import android.content.Context
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import app.di.MenuModule
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbLevel
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream
import logging.DebugLog

object LevelLoader {

    @JvmStatic
    fun buildLevelStats(
        ctx: Context,
        db: CrossDatabase,
        prefs: SharedPrefsSettings,
        gamePrefs: GamePreferences
    ): StatsData {
        var solvedCount = 0
        val levels = LevelStorage.indexLevelsByName(db.allLevels)
        val catStats = LinkedHashMap<String, Int>()
        for (category in LevelCatalog.getDefaultCategories()) {
            val categoryId = category.id
            var solvedLevels = 0
            val assetLevels = LevelStorage.loadAssetLevels(categoryId).values
            for (assetLevel in assetLevels) {
                val levelFile = assetLevel.getFile()
                val levelName = Level.getFullName(categoryId, levelFile)
                val level =
                    LevelStorage.loadLevelData(levelFile, categoryId, null, false)
                val levelInfo = levels[levelName]
                val isSolved = levelInfo != null && levelInfo.getRealScore() != null
                if (level != null) {
                    val clues = level.getAcross().asList() + level.getDown()
                    val correctWords = clues.filter {
                        TextUtils.equals(
                            it.getWord(),
                            it.getSavedValue()
                        )
                    }
                    // A partly filled level adds only its correct words. A level that is flagged
                    // solved, fully correct, or scored in the database adds every clue and counts
                    // as one solved level. For example, 12 clues with 5 correct and no score add
                    // 5.
                    var clueNumber = correctWords.size
                    if (level.isSolved
                        || clues.size == clueNumber
                        || isSolved
                    ) {
                        solvedLevels++
                        clueNumber = clues.size
                    }
                    solvedCount += clueNumber
                } else if (isSolved) {
                    solvedLevels++
                    val solvedLevel = LevelStorage.loadAssetLevelData(levelFile, categoryId)
                    if (solvedLevel != null) {
                        val clues = solvedLevel.getAcross().asList() + solvedLevel.getDown()
                        solvedCount += clues.size
                    }
                }
            }
            catStats.put(categoryId, solvedLevels)
        }
        // When stats are enabled, the clue count is added to the stored stats and the per-category
        // counts replace the stored ones; otherwise new stats hold only these numbers.
        return if (gamePrefs.isStatsEnabled()) {
            val stats = MenuModule.provideEmptyStats(ctx, db, prefs)!!
            stats.copy(
                solvedClues = solvedCount + stats.solvedClues,
                catStats = catStats
            )
        } else {
            StatsData(solvedClues = solvedCount, catStats = catStats)
        }
    }

    fun loadLevels(
        levels: List<LevelInfo>,
        hasLevelOrder: Boolean,
        limitUnlock: Boolean
    ): LoadLevelData {
        var unlocked = 0
        // Ordered mode returns only unsolved levels and -1 as the first index. Every level, solved
        // or not, links to the next unsolved level after it. Levels that are already unlocked use
        // up the quota, so if the first unsolved level is already unlocked, only two more open.
        if (hasLevelOrder) {
            val unlockedLevels = ArrayList<LevelInfo>()
            val prevSolved: MutableList<LevelInfo> = ArrayList()
            for (level in levels) {
                if (level.getPercentage() < 100 && !level.getSolvedInCloud()) {
                    unlockedLevels.add(level)
                    for (solved in prevSolved) {
                        solved.setNextLevel(level)
                    }
                    prevSolved.clear()
                    if (!limitUnlock || unlocked < INITIAL_UNLOCKED || level.getUnlocked()) {
                        level.setUnlocked(true)
                        unlocked++
                    }
                }
                prevSolved.add(level)
            }
            return LoadLevelData(
                unlockedLevels,
                -1
            )
        }
        // Unordered mode keeps every level and unlocks the solved ones. When limitUnlock is set,
        // it opens at most three locked unsolved levels. Links point only at unlocked unsolved
        // levels. Example: solved A, then locked B, C, D, E gives B, C and D unlocked, A→B, B→C,
        // C→D, D and E unlinked, and firstUnlock 1.
        val prevSolved: MutableList<LevelInfo> = ArrayList()
        var firstUnlock: Int = -1
        for (pos in levels.indices) {
            val level = levels[pos]
            if (level.getPercentage() < 100
                && !level.getSolvedInCloud()
            ) {
                if (firstUnlock == -1) {
                    firstUnlock = pos
                }
                if (!level.getUnlocked()
                    && (!limitUnlock || unlocked < INITIAL_UNLOCKED)
                ) {
                    unlocked++
                    level.setUnlocked(true)
                }
                if (level.getUnlocked()) {
                    for (solved in prevSolved) {
                        solved.setNextLevel(level)
                    }
                    prevSolved.clear()
                }
            } else {
                level.setUnlocked(true)
            }
            prevSolved.add(level)
        }
        return LoadLevelData(levels, firstUnlock)
    }

    /**
     * Unlock solved levels from cloud scores.
     *
     * @param local levels to update
     * @param dbScores list of database scores
     */
    fun applyCloudScores(id: String, local: List<LevelInfo>, dbScores: List<DbLevel>) {
        // toMap keeps the last entry for a repeated level name. Levels with no entry are left
        // unchanged.
        val scoresMap = dbScores.map { it.levelName to it }.toMap()
        for (level in local) {
            val levelName = Level.getFullName(id, level.getFile())
            val cloudScore = scoresMap[levelName] ?: continue
            if (cloudScore.getRealScore() != null) {
                level.setSolvedInCloud(true)
                val stars = starsForScore(
                    cloudScore.getRealScore()!!,
                    level.getTotalWords()
                )
                level.setStars(stars)
            } else if (cloudScore.unlocked || cloudScore.getOldScore() != null) {
                level.setUnlocked(true)
            }
        }
    }

    fun formatSolvedList(type: String, data: List<LevelInfo>): String {
        val solvedLevels = data.filter { it.isSolved() }
        val solved = solvedLevels.map { it.getFile() }
        // List.toString shapes the result, for example "easy: [1, 3]".
        return "$type: $solved"
    }

    @VisibleForTesting
    fun starsForScore(score: Int, totalWords: Int): Int {
        // The thresholds are 70 and 35 points per word. With 10 words, a score of 700 or more
        // gives 3 stars, 350 to 699 gives 2, and anything lower gives 1.
        val threeStarScore = totalWords * 100 - totalWords * 30
        val twoStarScore = totalWords * 100 - totalWords * 65
        return when {
            score >= threeStarScore -> 3
            score >= twoStarScore -> 2
            else -> 1
        }
    }

    fun loadWordPool(context: Context, db: CrossDatabase): Pair<Set<String>, String> {
        try {
            val words = readWordList("t.lod", context).toMutableList()
            // Half the word count is passed as the used-word limit, and a random word outside that
            // set is chosen.
            val recentWords = db.loadUsedWords(words.size / 2).map { it.word }.toSet()
            var wordToGuess: String? = null
            if (recentWords.size < words.size) {
                var remainingCandidates = words.toMutableSet() - recentWords
                wordToGuess = remainingCandidates.toMutableList().shuffled().firstOrNull()
            }
            // This fallback runs when every word was recently used. An empty list makes first()
            // throw, and the catch below logs the exception and rethrows it.
            if (wordToGuess == null) {
                words.shuffle()
                wordToGuess = words.first()
            }
            val dictionary = readWordList("d.lod", context)
            return Pair(dictionary.toSet(), wordToGuess)
        } catch (e: Exception) {
            DebugLog.error(e, "load word")
            throw e
        }
    }

    @WorkerThread
    @Throws(IOException::class)
    private fun readWordList(sourceFile: String, context: Context): MutableList<String> {
        // Only the first zip entry is read. Reading stops at the end of the stream or at a short
        // record, and the words read so far are kept. Uppercasing uses Locale.ROOT, so the result
        // does not depend on the device locale.
        val sourceStream = context.assets.open(sourceFile)
        val zis = ZipInputStream(sourceStream)
        zis.nextEntry   // position at the first entry
        val sb = StringBuilder()
        val result = ArrayList<String>()

        var len: Int
        while (zis.read().also { len = it } != -1) {
            val word = ByteArray(len)
            val read = readFully(zis, word)
            if (read != len) {
                break
            }
            result.add(unscrambleWord(String(word), sb).uppercase(Locale.ROOT))
        }
        zis.closeEntry()
        zis.close()
        return result
    }

    @WorkerThread
    @Throws(IOException::class)
    private fun readFully(`is`: InputStream, b: ByteArray): Int {
        // Returns b.size, or a smaller count if the stream ends early, or -1 if it ends before any
        // byte.
        var off = 0
        val len = b.size
        while (off < len) {
            val count = `is`.read(b, off, len - off)
            if (count == -1) {
                return if (off == 0) -1 else off
            }
            off += count
        }
        return len
    }

    @WorkerThread
    private fun unscrambleWord(s: String, sb: StringBuilder): String {
        // The first character minus 5 is parsed as one hex digit that gives the length; for
        // example, '8' gives 3. Character i + 1 is then shifted down by i, or by i % 10 once i
        // passes 10.
        sb.setLength(0)
        val len = Integer.parseInt(java.lang.Character.toString(s[0] - 5), 16)
        for (i in 0 until len) {
            val shift = if (i > 10) i % 10 else i
            sb.append(s[i + 1] - shift)
        }
        return sb.toString()
    }

    fun toEmojiGrid(level: Level): String {
        // A null cell becomes a white square, a BLACK cell a black square, and any other cell a
        // yellow square, with one line per row.
        val s = StringBuffer()
        for (row in 0 until level.getGrid().size) {
            for (col in level.getGrid().get(row)) {
                if (col == null) {
                    s.append("\u2B1C")
                } else if (col.state === CellState.BLACK) {
                    s.append("\u2B1B")
                } else {
                    s.append("\uD83D\uDFE8")
                }
            }
            s.append('\n')
        }
        return s.toString()
    }
    private const val INITIAL_UNLOCKED = 3
}
