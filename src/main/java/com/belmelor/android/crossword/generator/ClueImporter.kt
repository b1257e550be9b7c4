/*
 * Keeps the generator clue table in step with a zipped asset and a remote exclusion list.
 * importCluesFromAssets groups stored clues by word, streams length-prefixed encoded records from
 * the first zip entry and decodes each with decodeLine into "word - clue" text. It passes them in
 * batches to syncClues, which inserts unseen clues and strikes matched ones from the in-memory
 * map; whatever is left in the map is then deleted. removeOutdatedClues separately deletes listed
 * pairs once per exclusion version, and nothing is kept between calls.
 */
package com.belmelor.android.crossword.generator

import android.content.Context
import billing.RemoteConfig
import com.belmelor.android.crossword.db.CrossDatabase
import com.belmelor.android.crossword.db.DbGenClue
import app.crossword.SharedPrefsSettings
import java.io.InputStream
import timber.log.Timber
import java.util.zip.ZipInputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Imports generator clues from a zipped asset file
 */
abstract class ClueImporter {

    companion object {

        val defaultCategory = "Other"

        private val puzzleType = "puzzle"

        /**
         * The first char minus 5 must be one hex digit giving the word length, so '7' gives 2; a
         * non-hex char makes toInt throw NumberFormatException. The next wordLength chars are the
         * word and the rest is the clue, each char lowered by its index within its own part. buf
         * is reset and reused on every call.
         */
        private fun decodeLine(s: String, buf: StringBuilder): String {
            buf.setLength(0)
            val wordLength = (s[0] - 5).toString().toInt(16)

            run {
                var i = 0
                while (i < wordLength) {
                    // the shift is taken from the index before it is advanced
                    val shift = if (i > 10) (i % 10) else i
                    buf.append(s[++i] - shift)
                }
            }

            buf.append(" - ")
            val clueStartIndex = wordLength + 1

            val lastIndex = s.length - 1
            var i = 0
            while (i < lastIndex - wordLength) {
                // The clue index restarts at 0; up to index 10 the shift equals the index, and
                // past it only the last digit counts, so index 10 subtracts 10 and index 11
                // subtracts 1.
                buf.append(s[i + clueStartIndex] - if (i > 10) (i % 10) else i)
                i++
            }

            return buf.toString()
        }

        /**
         * Loops because one read may return fewer bytes than asked. Returns buffer.size when full,
         * -1 when the stream ends before any byte, and otherwise the short count, so callers
         * compare the result with the expected length.
         */
        private fun readFully(stream: InputStream, buffer: ByteArray): Int {
            val bufferLen = buffer.size
            var position = 0
            while (position < bufferLen) {
                val read = stream.read(buffer, position, bufferLen - position)
                if (read == -1) {
                    return if (position == 0) -1 else position
                }
                position += read
            }
            return bufferLen
        }

        /**
         * oldClues marks what is still unmatched: a new clue equal in word and text to a stored
         * one removes that entry, so each stored entry matches at most one record, and an emptied
         * list drops its key. Unmatched new clues are saved at once.
         */
        private fun syncClues(newClues: MutableList<DbGenClue>, oldClues: HashMap<String, ArrayList<DbGenClue>>, db: CrossDatabase) {
            for (clue in newClues) {
                val oldList = oldClues[clue.word]
                if (oldList != null && oldList.isNotEmpty()) {
                    val matchingClue = oldList.firstOrNull { c -> c.clue == clue.clue }
                    if (matchingClue != null) {
                        oldList.remove(matchingClue)

                        if (oldList.isEmpty()) {
                            oldClues.remove(clue.word)
                        }
                    } else {
                        db.saveClueForGenerator(clue)
                        Timber.d("insert clue %s", clue.clue)
                    }
                } else {
                    db.saveClueForGenerator(clue)
                    Timber.d("insert clue %s", clue.clue)
                    oldClues.remove(clue.word)
                }
            }
        }

        /**
         * Expects an int "v" and a "values" array of "word - clue" strings. Does nothing when the
         * config is null or empty, the stored version equals v, or no "pt" clues exist. The
         * version is saved only after the loop, so a pass stopped by an exception runs again on
         * the next call.
         */
        fun removeOutdatedClues(remoteConfig: RemoteConfig, prefs: SharedPrefsSettings, db: CrossDatabase) {
            val json = remoteConfig.excludedCluesJson
            if (!json.isNullOrEmpty()) {
                try {
                    val jsonObject = JSONObject(json)
                    val version = jsonObject.getInt("v")

                    val totalCount = db.getCluesCount("pt")

                    // delete bad clues
                    if (prefs.clueExclusionsVersion != version && totalCount > 0) {
                        val excList: JSONArray = jsonObject.getJSONArray("values")
                        for (i in 0 until excList.length()) {
                            val s = excList.getString(i)
                            val sep = s.indexOf(" - ")
                            val word = s.substring(0, sep)
                            val clue = s.substring(sep + 3)
                            val genClue = db.getGeneratorClue(word, clue, "pt")
                            if (genClue != null) {
                                if (db.deleteGenClue(genClue)) {
                                    Timber.d("removed: %s - %s", genClue.word, genClue.clue)
                                }
                            }
                        }
                        prefs.setClueExclusionsVersion(version)
                    }

                } catch (e: JSONException) {
                    Timber.e(e)
                }

            }
        }

        /**
         * Returns before reading the asset when the table is empty, so this only syncs existing
         * clues and never fills an empty table.
         */
        fun importCluesFromAssets(context: Context, db: CrossDatabase, fileName: String) {

            val buf = StringBuilder()
            val newCluesSet = mutableListOf<DbGenClue>()

            // load existing generator clues
            val oldClues = HashMap<String, ArrayList<DbGenClue>>()
            val allOldClues = db.getAllGenClues()

            // nothing to sync without existing clues
            if (allOldClues.size == 0) {
                return
            }

            for (clue in allOldClues) {
                var oldList: ArrayList<DbGenClue>? = oldClues[clue.word]
                if (oldList == null) {
                    oldList = arrayListOf()
                }
                oldList.add(clue)
                oldClues.put(clue.word, oldList)
            }

            // the clue records are stored zipped in the assets
            val inputStream = context.assets.open(fileName)
            val zis = ZipInputStream(inputStream)
            zis.nextEntry //read the header

            // read length-prefixed records
            // for each word+clue: search among existing clues; if not found, insert new record
            while (true) {
                // One unsigned length byte, 0 to 255, precedes each record; end of stream here
                // ends the import normally.
                val len = zis.read()
                if (len == -1) {
                    break
                }

                val bytes = ByteArray(len)
                if (readFully(zis, bytes) != len) {
                    break
                }

                // ISO_8859_1 maps each byte to one char, as CrosswordGenerator reads the same records.
                val s = String(bytes, Charsets.ISO_8859_1)

                val decoded = decodeLine(s, buf)
                // Records without the separator are dropped; the clue is cut with substring after
                // the first " - ", so a clue that contains " - " stays whole.
                val sep = decoded.split(" - ")
                if (sep.size > 1) {
                    val word = sep[0]
                    val clue = decoded.substring(sep[0].length + 3)
                    newCluesSet.add(DbGenClue(word, clue, "pt"))
                }

                // With the > 30 test each batch holds 31 records; a remainder below that is synced
                // after the stream is closed.
                if (newCluesSet.size > 30) {
                    syncClues(newCluesSet, oldClues, db)
                    newCluesSet.clear()
                }
            }
            zis.closeEntry()
            zis.close()

            if (newCluesSet.size > 0) {
                syncClues(newCluesSet, oldClues, db)
            }

            Timber.d("old clues keys size ${oldClues.keys.size}")

            // delete old clues not found in new file
            val keys = oldClues.keys.toList()
            for (key in keys) {
                val lst = oldClues[key]
                if (lst != null && lst.isNotEmpty()) {
                    for (tmpClue in lst) {
                        db.deleteGenClue(tmpClue)
                        Timber.d("clue removed: " + tmpClue.word + " - " + tmpClue.clue)
                    }
                    oldClues.remove(key)
                } else {
                    Timber.d("empty " + key)
                }
            }
        }
    }
}
