/*
 * Holds fixed game data and small lookups in one object: the built-in categories with their colors
 * and name resources, level file ordering, hint pack keys, a sample letter grid, the levels file
 * path and Room migrations. Callers get category ids from buildCategories and resolve each through
 * getCategoryColor and getCategoryNameRes, where unknown ids fall back to a default color or null.
 * The maps and lists are built once and shared by every caller. addMigrations must run on a Room
 * builder before build so databases at schema 1 or 2 can upgrade.
 */
package app.crossword

import android.content.Context
import android.graphics.Color
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.belmelor.android.crossword.R
import com.belmelor.android.crossword.core.Cell
import com.belmelor.android.crossword.core.CellState
import com.belmelor.android.crossword.core.Level
import com.belmelor.android.crossword.core.LevelInfo
import com.belmelor.android.crossword.core.Word
import com.belmelor.android.crossword.db.DbCategory
import java.io.File

object LevelCatalog {
    @JvmStatic
    fun getKey(): String{
        // Returned value is the SDK key that RewardedAdManager.initialize passes to the AppLovin
        // initialization builder.
        return "YOUR_APPLOVIN_SDK_KEY"
    }
    @JvmStatic
    fun findCategory(profile: String?): DbCategory? {
        return CategoryFinder.findCategoryById(profile)
    }

    @JvmStatic
    fun getDefaultCategories(): MutableList<DbCategory> {
        return buildCategories(null)
    }
    @JvmStatic
    fun buildCategories(prefs: GamePreferences? = null): MutableList<DbCategory> {
        return mutableListOf(
            DbCategory("easy", "Fácil",5,true),
            DbCategory("normal", "Medio",4,true,1.3f),
            DbCategory("hard", "Dificil",4,true,1.6f)
        )
    }
    @JvmStatic
    fun getCategoryColor(id: String): Int {
        // Any id missing from colorByCategory gets the fallback color; "wordle" has a color there
        // but no name resource below.
        return colorByCategory[id] ?: Color.parseColor("#00897B")
    }
    @JvmStatic
    fun getCategoryNameRes(id: String?): Int? {
        // Matching is exact and case-sensitive, so "Easy", "wordle" or null all give null.
        return when(id) {
            "easy" -> R.string.easy_category_title
            "normal" -> R.string.normal_category_title
            "hard" -> R.string.hard_category_title
            else -> null
        }
    }
    class LevelInfoComparator(private val type: String) : Comparator<LevelInfo> {
        override fun compare(lhs: LevelInfo, rhs: LevelInfo): Int {
            // A "0" file always sorts first. Other files sort by the number parsed from the file
            // name, so "2" comes before "10", unlike plain string order.
            return if ("0" == lhs.file && "0" != rhs.file) {
                -1
            } else if ("0" == rhs.file && "0" != lhs.file) {
                1
            } else Integer.compare(
                lhs.file.toIntOrDefault(0),
                rhs.file.toIntOrDefault(0)
            )
        }
    }

    /**
     * Builds a 3-row by 5-column grid whose cells all share one Word of zeros and empty strings,
     * so a change to that Word shows in every cell. The third row is all w_correct, while the
     * first two rows mix w_correct, w_used and w_unused.
     */
    fun createSampleGrid(): Array<Array<Cell?>> {
        val vertical = Word(0, 0, 0, "", "")
        val a0 = Cell(vertical).apply {
            letter = 'j'
            state = CellState.w_correct
        }
        val a1 = Cell(vertical).apply {
            letter = 'u'
            state = CellState.w_unused
        }
        val a2 = Cell(vertical).apply {
            letter = 'r'
            state = CellState.w_used
        }
        val a3 = Cell(vertical).apply {
            letter = 'o'
            state = CellState.w_used
        }
        val a4 = Cell(vertical).apply {
            letter = 's'
            state = CellState.w_unused
        }

        val b0 = Cell(vertical).apply {
            letter = 'l'
            state = CellState.w_unused
        }
        val b1 = Cell(vertical).apply {
            letter = 'u'
            state = CellState.w_unused
        }
        val b2 = Cell(vertical).apply {
            letter = 'g'
            state = CellState.w_correct
        }
        val b3 = Cell(vertical).apply {
            letter = 'a'
            state = CellState.w_correct
        }
        val b4 = Cell(vertical).apply {
            letter = 'r'
            state = CellState.w_correct
        }
        val c0 = Cell(vertical).apply {
            letter = 'j'
            state = CellState.w_correct
        }
        val c1 = Cell(vertical).apply {
            letter = 'o'
            state = CellState.w_correct
        }
        val c2 = Cell(vertical).apply {
            letter = 'g'
            state = CellState.w_correct
        }
        val c3 = Cell(vertical).apply {
            letter = 'a'
            state = CellState.w_correct
        }
        val c4 = Cell(vertical).apply {
            letter = 'r'
            state = CellState.w_correct
        }
        return arrayOf(arrayOf<Cell?>(a0, a1, a2, a3, a4), arrayOf<Cell?>(b0, b1, b2, b3, b4), arrayOf<Cell?>(c0, c1, c2, c3, c4))
    }

    @JvmStatic
    fun getHintPackKeys(): MutableList<String> = hintPackKeys
    @JvmStatic
    fun getHintPackKeysAlt(): MutableList<String> = hintPackKeysAlt


    @JvmStatic
    fun getLevelsFile(type: String, context: Context): File {
        // No separator goes between "levels" and type, so type "easy" gives the file levelseasy in
        // the app's private files directory.
        return File(context.filesDir.absolutePath, "levels$type")
    }

    @JvmStatic
    fun isLocked(profile: String?): Boolean {
       return false
    }

    /**
     * Primera partida del juego: categoría "easy" y archivo "1".
     */
    @JvmStatic
    fun isFirstEasyLevel(level: Level?): Boolean {
        // Comparison is case-sensitive, unlike isEasyCategory, so category "Easy" with file "1"
        // gives false here.
        return level != null
            && "easy" == level.category
            && "1" == level.file
    }

    @JvmStatic
    fun isPremiumCategory(profile: String?): Boolean {
        return false
    }

    fun isEasyCategory(level: Level): Boolean = "easy".equals(level.category, true)

    /**
     * Filled once by the init block of an anonymous HashMap subclass.
     */
    private val colorByCategory: HashMap<String, Int> = object : HashMap<String, Int>() {
        init {
            put("easy", Color.parseColor("#00BCD4"))
            put("normal", Color.parseColor("#039BE5"))
            put("hard", Color.parseColor("#1565C0"))
            put("wordle", Color.parseColor("#6AAA64"))
        }
    }

    private val hintPackKeys: ArrayList<String> = object : ArrayList<String>() {
        init {
            add("hints_50")
            add("hints_125")
            add("hints_250")
            add("hints_900")
        }
    }

    private val hintPackKeysAlt: ArrayList<String> = object : ArrayList<String>() {
        init {
            add("hints_50")
            add("hints_125")
            add("hints_250")
            add("hints_900")
        }
    }

    private val hintCounts: HashMap<String, Int> = object : HashMap<String, Int>() {
        init {
            put("hints_50", 50)
            put("hints_60", 60)
            put("hints_100", 100)
            put("hints_150", 150)
            put("hints_200", 200)
            put("hints_300", 300)
            put("hints_900_1", 900)
            put("hints_900_2", 900)
        }
    }


    /**
     * SQLite rejects adding a NOT NULL column without a non-null default, so DEFAULT 0 is needed;
     * it also fills rows that already exist.
     */
    private val migration1To2: Migration = object : Migration(1, 2) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL(
                "ALTER TABLE `gen_clue` ADD COLUMN `meta` INTEGER NOT NULL DEFAULT 0"
            )
        }
    }

    @JvmStatic
    fun addMigrations(builder: RoomDatabase.Builder<*>) {
        // Room chains these, so a version 1 database runs 1→2 then 2→3. allowMainThreadQueries
        // lets queries run on the main thread instead of throwing.
        builder.addMigrations(migration1To2, migration2To3).allowMainThreadQueries()
    }

    private val migration2To3: Migration = object : Migration(2, 3){
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS keeps this step from failing when the wordle table is already present.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `wordle` (" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "`word` TEXT NOT NULL, " +
                        "`time` INTEGER NOT NULL, " +
                        "`win` INTEGER NOT NULL DEFAULT 0, " +
                        "`try` INTEGER NOT NULL" +
                        ")"
            )
        }

    }
}

/**
 * Null, non-numeric or out-of-range text gives the default: "12" → 12, "x" → 0, "99999999999" → 0
 * with default 0.
 */
private fun String?.toIntOrDefault(default: Int): Int = this?.toIntOrNull() ?: default
