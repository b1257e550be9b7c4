/*
 * Converts crossword progress between database rows, an in-memory SaveData and a UTF-8 JSON
 * snapshot. buildSave groups local level rows into per-category LevelRecord lists. serialize
 * writes them as JSON, and parseSave reads such JSON back. mergeSave folds an incoming SaveData
 * into the local rows. SaveData's constructor renames old "figure" level ids in place, so both
 * built and parsed saves leave with the new ids.
 */
package app.crossword

import logging.DebugLog
import com.belmelor.android.crossword.db.DbLevel
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SaveCodec {
    private const val VERSION = 1
    private const val KEY_ID = "id"
    private const val KEY_CATEGORIES = "categories"
    private const val KEY_LEVELS = "levels"
    private const val KEY_TIMESTAMP = "timestamp"
    private const val KEY_SCORE = "score"
    private const val KEY_TIME = "time"
    private const val KEY_HINTS = "hints"
    private const val KEY_PROMOS = "promos"

    /**
     * Holds solved levels keyed by category id, a creation time in milliseconds and the
     * used-promos string.
     */
    class SaveData(
        val solvedLevels: Map<String, MutableList<LevelRecord>>,
        val timestamp: Long,
        val promos: String?
    ) {
        private val figureNames: Map<String, String> = mapOf(
            "butterfly" to "00_butterfly",
            "tower" to "00_tower",
            "bobik" to "01_bobik",
            "whirligig" to "01_whirligig",
            "lets_drink" to "03_lets_drink",
            "mushroom" to "03_mushroom",
            "firtree" to "04_firtree",
            "crown" to "07_crown",
            "crane" to "08_crane",
            "crown" to "07_crown",
            "horse" to "06_horse",
            "key" to "05_key",
            "kangaroo" to "05_kangaroo",
            "castle" to "05_castle",
            "crane" to "08_crane",
            "rabbit" to "08_rabbit",
            "rose" to "08_rose",
            "elephant" to "09_elephant",
            "owl" to "09_owl",
            "phone" to "09_phone",
            "maelstrom" to "10_maelstrom",
            "duck" to "10_duck"
        )

        /**
         * Changes the id of each LevelRecord in the "figure" list in place, so the caller's lists
         * are changed too. Ids with no entry in figureNames stay as they are; for example, "owl"
         * becomes "09_owl".
         */
        init {
            val currentCategoryId = "figure"
            val currentCategory = solvedLevels[currentCategoryId]
            if (currentCategory != null && currentCategory.isNotEmpty()) {
                // Map old figures names to new names
                for (levelRecord in currentCategory) {
                    val newId = figureNames[levelRecord.id]
                    if (!newId.isNullOrEmpty()) {
                        levelRecord.id = newId
                    }
                }
            }
        }
    }

    /**
     * Writes the version, the timestamp, one object per category holding its id and its level
     * records, and the promos. Any JSONException is printed and turns into null, which serialize
     * then turns into an empty array.
     */
    private fun toJson(save: SaveData): String? {
        try {
            val root = JSONObject()
            root.put("version", VERSION)
            root.put(KEY_TIMESTAMP, save.timestamp)

            val categories = JSONArray()
            // Categories come out in the map's iteration order, which is insertion order for the
            // LinkedHashMap built by buildSave.
            for (categoryId in save.solvedLevels.keys) {
                val category = JSONObject()
                val levels = JSONArray()

                val solvedLevelsForCat = save.solvedLevels[categoryId]
                if (solvedLevelsForCat != null) {
                    for (record in solvedLevelsForCat) {
                        levels.put(record.toJson())
                    }
                }
                category.put(KEY_ID, categoryId)
                category.put(KEY_LEVELS, levels)
                categories.put(category)
            }
            root.put(KEY_CATEGORIES, categories)
            // With org.json, putting a null promos value removes the key, so the key is absent
            // from the output.
            root.put(KEY_PROMOS, save.promos)

            val data = root.toString()
            DebugLog.debug(data)
            return data
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Skips rows with no score, no positive time and no old score. Each level name is split at its
     * first underscore: "figure_03_mushroom" gives category "figure" and level "03_mushroom".
     * Names without an underscore are dropped. The score comes from realScore, with 0 when it is
     * null.
     */
    fun buildSave(
        allLocalScores: List<DbLevel>,
        usedPromos: String
    ): SaveData {
        val solvedLevels = LinkedHashMap<String, MutableList<LevelRecord>>()
        for (levelInfo in allLocalScores) {
            if (levelInfo.score.isNullOrEmpty() && levelInfo.time <= 0 && levelInfo.oldScore.isNullOrEmpty())
                continue
            val levelID = levelInfo.levelName
            val spl = levelID.indexOf("_")
            if (spl == -1)
                continue
            val catName = levelID.substring(0, spl)
            val levelName = levelID.substring(spl + 1, levelInfo.levelName.length)
            if (!solvedLevels.containsKey(catName)) {
                solvedLevels[catName] = ArrayList()
            }
            solvedLevels[catName]?.add(
                LevelRecord(
                    levelName,
                    (levelInfo.realScore ?: 0).toInt(),
                    levelInfo.hints,
                    levelInfo.time
                )
            )
        }

        return SaveData(solvedLevels, System.currentTimeMillis(), usedPromos)
    }

    /**
     * Reads the snapshot as UTF-8 JSON. Timestamp, categories, and each category's id and levels
     * are required, so a missing one throws JSONException and the result is null. The version
     * field is not read, and promos falls back to optString's default when absent.
     */
    fun parseSave(snapshot: ByteArray): SaveData? {
        val data = String(snapshot, Charsets.UTF_8)
        DebugLog.debug(data)
        val solvedLevels = HashMap<String, MutableList<LevelRecord>>()
        try {
            val jsonRoot = JSONObject(data)
            val timestamp = jsonRoot.getLong(KEY_TIMESTAMP)
            val categories = jsonRoot.getJSONArray(KEY_CATEGORIES)
            for (i in 0 until categories.length()) {
                val category = categories.getJSONObject(i)
                val categoryId = category.getString(KEY_ID)
                val levels = category.getJSONArray(KEY_LEVELS)
                val categoryLevels = ArrayList<LevelRecord>()

                for (j in 0 until levels.length()) {
                    val level = levels.getJSONObject(j)
                    categoryLevels.add(LevelRecord(level))
                }
                solvedLevels[categoryId] = categoryLevels
            }
            val promos = jsonRoot.optString(KEY_PROMOS)
            return SaveData(solvedLevels, timestamp, promos)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns the local rows in their order, then appends incoming levels that have no local row,
     * in HashMap order. For a level present on both sides, the local row is kept and its score
     * only rises: local 5 with incoming 8 becomes 8, but local 8 with incoming 5 stays 8. Incoming
     * hints and time never overwrite a local row.
     */
    fun mergeSave(save: SaveData, dbInfos: List<DbLevel>): List<DbLevel> {
        // Incoming save
        val map = save.solvedLevels
        val statusMap = HashMap<String, DbLevel>()
        for (catId in map.keys) {
            // catId comes from this map's own key set, so the lookup finds its list.
            val records = map[catId]!!
            for (record in records) {
                // Rebuilds the database name as category, underscore, level id, the reverse of the
                // split in buildSave.
                val levelId = String.format(Locale.ENGLISH, "%s_%s", catId, record.id)
                if (record.score != 0 || record.time > 0) {
                    statusMap[levelId] = DbLevel(
                        levelId,
                        record.score.toLong(),
                        record.hints,
                        record.time
                    )
                } else {
                    // A record with score 0 and no positive time still counts as reached, so it
                    // becomes an unlocked row with no score.
                    val level = DbLevel(levelId, null, record.hints, record.time)
                    level.unlocked = true // Unlock level
                    statusMap[levelId] = level
                }
            }
        }

        // At this point statusMap contains only new incomes
        val outList = ArrayList<DbLevel>()

        for (tmp in dbInfos) {
            val newLevel = statusMap[tmp.levelName]
            if (newLevel != null) {
                val oldScore = (tmp.realScore ?: 0).toInt()
                val newScore = (newLevel.realScore ?: 0).toInt()
                if (oldScore < newScore) {
                    tmp.setScore(newScore.toLong())
                }
                // Remove from map
                statusMap.remove(tmp.levelName)
            }
            // add to out
            outList.add(tmp)
        }
        // Now save map contails only those records that not in locale
        // We must add it to out list
        for (item in statusMap.values)
            outList.add(item)
        return outList
    }

    fun toUtf8Bytes(gameSave: String): ByteArray {
        return gameSave.toByteArray(Charsets.UTF_8)
    }

    /**
     * A null save, or a failure inside toJson, gives an empty byte array rather than null.
     */
    fun serialize(save: SaveData?): ByteArray {
        if (save == null) return ByteArray(0)
        val data = toJson(save)
        return data?.let { toUtf8Bytes(it) } ?: ByteArray(0)
    }

    /**
     * These getters expose the JSON key names to Java callers as static members.
     */
    @JvmStatic
    val idKey: String
        get() = KEY_ID

    @JvmStatic
    val scoreKey: String
        get() = KEY_SCORE

    @JvmStatic
    val hintsKey: String
        get() = KEY_HINTS

    @JvmStatic
    val timeKey: String
        get() = KEY_TIME

    /**
     * id stays mutable so that SaveData can rename figure levels after construction.
     */
    class LevelRecord {
        var id: String
        val score: Int
        val hints: Int
        val time: Long

        constructor(id: String, score: Int, hints: Int, time: Long) {
            this.id = id
            this.score = score
            this.hints = hints
            this.time = time
        }

        /**
         * All four keys are required; a missing one throws JSONException, which parseSave catches
         * for the whole snapshot.
         */
        constructor(json: JSONObject) {
            id = json.getString(KEY_ID)
            score = json.getInt(KEY_SCORE)
            hints = json.getInt(KEY_HINTS)
            time = json.getLong(KEY_TIME)
        }

        /**
         * Writes the same four keys that the JSON constructor reads, so a record survives a round
         * trip unchanged.
         */
        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put(KEY_ID, id)
            json.put(KEY_SCORE, score)
            json.put(KEY_TIME, time)
            json.put(KEY_HINTS, hints)
            return json
        }
    }
}
