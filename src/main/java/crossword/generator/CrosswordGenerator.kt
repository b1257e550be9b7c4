/*
 * Builds a square crossword from a stored clue pool and saves it as the generator level. generate
 * reimports the pool from a packed asset when too few clues are stored, keeps the best scoring of
 * several CrosswordBuilder candidates, and tries RandomCrosswordBuilder when that best is weak.
 * The winner is numbered, named and saved, and only then are its clues' times updated. fillKeys
 * later gives each word a shuffled letter set.
 */
package crossword.generator

import android.content.Context
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.LevelData
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbCategory
import com.belmelor.android.crossword.db.DbGenClue
import app.crossword.LevelStorage
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream
import kotlin.random.Random

object CrosswordGenerator {
    private const val CLUES_FILE = "solved.anim"
    private const val LANGUAGE = "pt"
    private const val DB_SIZE = 300
    private const val RETRIES: Int = 20
    /**
     * Divisor for the fallback threshold: with maxLen 10 the best candidate needs at least 100 / 2
     * = 50.
     */
    private const val RANDOM_FILL_RATIO: Int = 2
    private const val RESULT_FILE = "result"

    // the first char, shifted by 5, holds the answer length as a hex digit
    private fun descrambleLine(str: String, sb: StringBuilder): String {
        // The caller's builder is reused. Every char after the first drops by its place within its
        // part: places 0 to 10 drop by the place, later ones by place mod 10, so place 12 drops by
        // 2. A first char 'F' gives 'A', meaning 10 answer chars.
        sb.setLength(0)
        val answerLen = (str[0] - 5).toString().toInt(16)
        for (i in 0 until answerLen) {
            sb.append(str[i + 1] - if (i > 10) i % 10 else i)
        }
        sb.append(" - ")
        val clueLen = str.length - answerLen - 1
        for (i in 0 until clueLen) {
            sb.append(str[i + answerLen + 1] - if (i > 10) i % 10 else i)
        }

        return sb.toString()
    }

    /**
     * Loops because one read may return fewer bytes; gives -1 only when nothing was read, else the
     * count, which is below b.size at a truncated end.
     */
    private fun readFully(ins: InputStream, b: ByteArray): Int {
        val size = b.size
        var pos = 0
        while (pos < size) {
            val n = ins.read(b, pos, size - pos)
            if (n == -1) {
                return if (pos == 0) -1 else pos
            }
            pos += n
        }
        return size
    }

    private fun importClues(context: Context, db: CrossDatabase) {
        // Only the archive's first entry is read.
        val stream = context.assets.open(CLUES_FILE)
        val zip = ZipInputStream(stream)
        zip.nextEntry
        val sb = StringBuilder()
        val cluesDb = ArrayList<DbGenClue>()
        while (true) {
            // each record is a length byte followed by that many bytes
            val len = zip.read()
            if (len == -1) break
            val b = ByteArray(len)
            val len2 = readFully(zip, b)
            // A truncated record ends the import; clues already collected are still saved below.
            if (len2 != len) break
            val line = descrambleLine(String(b, Charsets.ISO_8859_1), sb)
            val parts = line.split(" - ")
            if (parts.size > 1) {
                // The clue is everything after the first " - ", so a clue containing " - " stays
                // whole; lines without it are dropped.
                cluesDb.add(DbGenClue(parts[0], line.substring(parts[0].length + 3), LANGUAGE))
            }
            // Saves in batches of 31; the remainder is written after the loop.
            if (cluesDb.size > 30) {
                db.saveCluesForGenerator(cluesDb)
                cluesDb.clear()
            }
        }
        zip.closeEntry()
        zip.close()
        if (cluesDb.size > 0) {
            db.saveCluesForGenerator(cluesDb)
        }
    }


    /**
     * Each crossing cell and each counted word add 100, single-crossed words over 3 letters lose
     * 300, under-crossed words lose 50, and each empty cell costs 1 to 6 depending on the empty
     * space around it.
     */
    fun scoreGrid(grid: Array<Array<GridCell?>>, allWordsCount: Int): Int {
        var crossingCount = 0
        var emptyCellCost = 0
        // number of crossings per word
        val crossingsPerWord = LinkedHashMap<String, Int?>()
        for (y in grid.indices) {
            val row = grid[y];
            for (x in row.indices) {
                val cell = row[x];
                if (cell == null) {
                    if (y > 0 && x > 0 && y < grid.size - 1 && x < row.size - 1) {
                        val prevRow = grid[y - 1];
                        val nextRow = grid[y + 1];
                        // empty cells inside larger empty areas cost more
                        if (prevRow[x - 1] == null && prevRow[x] == null && prevRow[x + 1] == null && row[x - 1] == null && row[x + 1] == null && nextRow[x - 1] == null && nextRow[x] == null && nextRow[x + 1] == null) {
                            emptyCellCost += 6
                            continue
                        }
                        // Five-point cases: both row neighbours plus the whole row below or above
                        // are empty, or the left or right column plus the cells above and below.
                        if (row[x - 1] == null && row[x + 1] == null && nextRow[x - 1] == null && nextRow[x] == null && nextRow[x + 1] == null) {
                            emptyCellCost += 5
                            continue
                        }
                        if (row[x - 1] == null && row[x + 1] == null && prevRow[x - 1] == null && prevRow[x] == null && prevRow[x + 1] == null) {
                            emptyCellCost += 5
                            continue
                        }
                        if (row[x - 1] == null && prevRow[x - 1] == null && prevRow[x] == null && nextRow[x] == null && nextRow[x - 1] == null) {
                            emptyCellCost += 5
                            continue
                        }
                        if (row[x + 1] == null && prevRow[x + 1] == null && prevRow[x] == null && nextRow[x] == null && nextRow[x + 1] == null) {
                            emptyCellCost += 5
                            continue
                        }
                    }
                    emptyCellCost++
                } else {
                    // A crossing cell counts once in the total and once for each of its two words.
                    val crossing = cell.crossing ?: continue
                    crossingCount++
                    crossingsPerWord[cell.slot.word] = (crossingsPerWord[cell.slot.word] ?: 0) + 1
                    crossingsPerWord[crossing.word] = (crossingsPerWord[crossing.word] ?: 0) + 1
                }
            }
        }
        val countedWords = crossingsPerWord.filterValues { it != null }
        // Integer division: a 7-letter word with 2 crossings gives 3 and counts, with 3 crossings
        // it gives 2 and does not.
        val underCrossedWordsCount = countedWords.filter { entry -> entry.key.length / entry.value!! >= 3 }.size
        val singleCrossedLongWords = crossingsPerWord.filter { entry -> entry.key.length > 3 }.filter { entry -> entry.value == 1 }
        // Example: 8 words, 9 crossings, one single-crossed long word, empty cost 40 and 2
        // under-crossed words give (8 - 3 + 9) * 100 - 40 - 100 = 1260.
        return (allWordsCount - singleCrossedLongWords.size * 3 + crossingCount) * 100 - emptyCellCost - underCrossedWordsCount * 50
    }



    fun generate(ctx: Context, maxLen: Int, db: CrossDatabase, categories: List<*>): LevelData
    {
        var allClues = db.loadCluesForGenerator(LANGUAGE)
        if (allClues.size < DB_SIZE) {
            // too few clues stored, import them again from the asset
            db.deleteAllGenClues()
            importClues(ctx, db)
            allClues = db.loadCluesForGenerator(LANGUAGE)
        }
        // Only DbCategory entries are passed on, and answers longer than maxLen are dropped.
        val clues = (if (categories.isEmpty()) allClues else db.loadCluesForGenerator(LANGUAGE, categories.filterIsInstance<DbCategory>())).filter { it.word.length <= maxLen }
        val builder = CrosswordBuilder(clues, maxLen, maxLen)

        // One candidate plus RETRIES more; a later one wins only with a strictly higher score, so
        // ties keep the earlier.
        var candidate = builder.nextCandidate()
        for (i in 1..RETRIES) {
            val newCandidate = builder.nextCandidate()
            if (candidate.score < newCandidate.score) {
                candidate = newCandidate
            }
        }
        val minScore = maxLen * maxLen / RANDOM_FILL_RATIO
        if (candidate.score < minScore) {
            // best candidate scores too low, try the other generator
            val randomBuilder = RandomCrosswordBuilder(clues, maxLen, maxLen)
            for (i in 1..RETRIES) {
                val newCandidate = randomBuilder.nextCandidate()
                if (candidate.score < newCandidate.score) {
                    candidate = newCandidate
                }
            }
        }


        val raw = candidate.toLevelData()
        raw.name = ctx.getString(R.string.generator_level_name)
        // On failure this throws before file is set or clue times are updated.
        val ok = LevelStorage.saveLevelData(raw, "generator", RESULT_FILE)
        if (!ok) {
            throw RuntimeException("failed to save file")
        }
        raw.file = RESULT_FILE
        db.updateGeneratorCluesTime(candidate.usedDbClues)
        return raw
    }

    fun loadResultInfo(): LevelInfo? {
        return LevelStorage.loadLevelInfo("generator", RESULT_FILE)
    }

    fun fillKeys(generated: LevelData, typeIdx: Int) {
        // typeIdx 2 leaves keys unset; typeIdx 1 pads to 20 keys, others to 12.
        if (typeIdx == 2) return
        val letterPool = ("ABCÇDEFGHIJKLMNOPQRSTUVWXYZ ").trim()
        val words = generated.across + generated.down
        var keysCount = 12
        for (word in words) {
            // Starts from the answer's letters, repeats included; answers at or over keysCount get
            // no padding.
            val keys = word.word.toCharArray().toMutableList()
            if (typeIdx == 1) {
                keysCount = 20
            }
            if (keys.size < keysCount) {
                // pad with random distinct letters
                val extraKeys = letterPool.toMutableList()
                do {
                    val extra = extraKeys.removeAt(Random.nextInt(0, extraKeys.size))
                    if (!keys.contains(extra)) keys.add(extra)
                } while (keys.size < keysCount)
            }
            val origLen = word.word.length
            // reshuffle until the keys don't spell the answer
            while (true) {
                keys.shuffle()
                val key = keys.joinToString("")
                // Rejects the answer forward or backward, ignoring case, and for keys over 3 chars
                // the answer minus its first or last letter.
                if (key.equals(word.word, true) || key.equals(word.word.reversed(), true)) continue
                if (key.length > 3 && ( key.equals(word.word.substring(1), true) || key.equals(word.word.substring(0, origLen-1), true) )) continue
                word.keys = key.uppercase(Locale.getDefault())
                break
            }
        }
    }
}
