/*
 * Room database that stores level results, generator clues, edited clues and Wordle results,
 * reached through the DAO accessors. Generator clue text is encoded with ClueCodec before writes
 * and lookups and decoded after reads, mostly on copies so callers keep plain text;
 * updateGeneratorCluesTime is the exception and encodes the passed objects themselves. Edited-clue
 * ids are strings joined with "---" from the saved language, category and number. Category scores
 * sum the level rows found by a category prefix, and the Wordle rows feed loadStats.
 */
package com.belmelor.android.crossword.db;

import model.CrosswordStats;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import billing.ClueCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.crossword.LanguageManager;
import app.crossword.LevelCatalog;

import io.reactivex.Flowable;

@Database(entities = {DbLevel.class, DbGenClue.class, DbWord.class, DbWordle.class}, version = 3, exportSchema = false)
public abstract class CrossDatabase extends RoomDatabase {
    public abstract LevelDao levelDao();

    // Joins the saved language, category and number with "---", so "en", "news" and "12" give
    // "en---news---12". deleteAllEditedForCategory and getEditedCluesByCategory pass just the
    // first two parts as a prefix.
    public static String buildWordId(String category, String number) {
        String language = LanguageManager.getSavedLanguage();
        return language + "---" + category + "---" + number;
    }

    // add user clue to the database
    public DbGenClue addUserGenClue(String word, String clue) {
        // The stored row holds the encoded clue, tagged with category "user" and the current
        // language from getLanguage.
        DbGenClue userClue = new DbGenClue(
                word,
                ClueCodec.encode(clue),
                LanguageManager.getLanguage()
        );
        userClue.category = "user";
        genClueDao().insert(userClue);
        DbGenClue localClue = userClue.copy();
        // return a copy holding the plain clue instead of the encoded one
        localClue.clue = clue;
        return localClue;
    }

    public void clearAllSolved() {
        levelDao().deleteAll();
    }

    // Delete all edited clues for category
    public void deleteAllEditedForCategory(String category) {
        wordDao().deleteAll(
                LanguageManager.getSavedLanguage()
                        + "---"
                        + category
        );
    }

    // Delete all generator clues from the database
    public void deleteAllGenClues() {
        genClueDao().deleteAll();
    }

    public void deleteCluesForGenerator(String word) {
        genClueDao().delete(word, LanguageManager.getSavedLanguage());
    }

    public void deleteEditedClue(String category, String number) {
        wordDao().delete(new DbWord(category, number, ""));
    }

    // delete clue from the database
    public boolean deleteGenClue(DbGenClue clue) {
        // Encodes a copy, so the caller's clue keeps its plain text while the delete works on the
        // encoded form that stored rows hold.
        DbGenClue userClue = clue.copy();
        userClue.clue = ClueCodec.encode(clue.clue);
        int res = genClueDao().delete(userClue);
        // Returns true only when exactly one row was removed; zero or several rows give false.
        return res == 1;
    }

    public void deleteGenClues(String language, String word) {
        genClueDao().delete(word, language);
    }

    public void editClue(String category, String number, String answer, String clue) {
        DbWord word = new DbWord(category, number, answer);
        word.clue = clue;
        wordDao().insert(word);
    }

    // edited clues
    public List<DbWord> getAllEditedClues() {
        return wordDao().getAll();
    }

    // get all saved generator clues
    public List<DbGenClue> getAllGenClues() {
        // Rows come back encoded, and each one is decoded in place before the list is returned.
        List<DbGenClue> clues = genClueDao().getAll();
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clues;
    }

    // all level results
    public List<DbLevel> getAllLevels() {
        return levelDao().getAll();
    }

    // sum of scores in category
    public long getCategoryScore(String category) {
        long score = 0;
        // The DAO receives the category with "_%" appended, so "news" becomes "news_%". Levels
        // whose getRealScore is null add nothing to the sum.
        for (DbLevel level : levelDao().getForCategory(category + "_%")) {
            Integer levelScore = level.getRealScore();
            if (levelScore != null) {
                score += levelScore;
            }
        }
        return score;
    }

    // number of saved clues for generator
    public int getCluesCount(String language) {
        return genClueDao().getCluesCount(language);
    }

    // get list of edited clues for category
    public List<DbWord> getEditedCluesByCategory(String category) {
        String language = LanguageManager.getSavedLanguage();
        return wordDao().getByCategory(language + "---" + category);
    }

    // get list of edited clues with specific number / id for category
    public List<DbWord> getEditedCluesByLevel(String category, String number) {
        return wordDao().getById(buildWordId(category, number));
    }

    // get favorite clues from the database
    public List<DbGenClue> getFavoriteClues(String category) {
        List<DbGenClue> clueDtoList = genClueDao().getFavoriteClues(category);
        for (DbGenClue clue : clueDtoList) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clueDtoList;
    }

    // get exception clues from the database
    public List<DbGenClue> getGenCluesExceptions(String word) {
        List<DbGenClue> clues = genClueDao().getExceptions(word);
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clues;
    }

    // get user clues from the database
    public List<DbGenClue> getGenUserClues() {
        // Uses getLanguage, the same source addUserGenClue tags user clues with, rather than
        // getSavedLanguage.
        String language = LanguageManager.getLanguage();
        List<DbGenClue> clues = genClueDao().getUserClues(language);
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clues;
    }

    // get clue from the database
    public DbGenClue getGeneratorClue(String word, String clueText) {
        String language = LanguageManager.getLanguage();
        return getGeneratorClue(word, clueText, language);
    }

    // get level result from the database
    public DbLevel getLevelInfo(String id) {
        return levelDao().getByLevel(id);
    }

    // get results for all categories grouped by category
    public Map<String, List<DbLevel>> getResultsByCategory() {
        Map<String, List<DbLevel>> result = new HashMap<>();
        LevelDao dao = levelDao();
        // Adds one map entry per category from LevelCatalog.buildCategories(null), keyed by
        // category id and holding the rows found for id + "_%".
        for (DbCategory category : LevelCatalog.buildCategories(null)) {
            result.put(category.id, dao.getForCategory(category.id + "_%"));
        }
        return result;
    }

    // total score from all results
    public long getTotalScore() {
        long score = 0;
        for (DbLevel level : levelDao().getAll()) {
            Integer levelScore = level.getRealScore();
            if (levelScore != null) {
                score += levelScore;
            }
        }
        return score;
    }

    public void insertWordleResult(String answer, int tries, boolean win) {
        // Time is stored in seconds since the epoch, and win is stored as 1 or 0.
        long now = System.currentTimeMillis() / 1000;
        DbWordle result = new DbWordle(answer);
        result.tries = tries;
        result.time = now;
        result.win = win ? 1 : 0;

        wordleDao().insert(result);
    }

    // load up to 3000 clues for the locale
    public List<DbGenClue> loadCluesForGenerator(String language) {
        List<DbGenClue> clues = genClueDao().getAllForLocale(language, 3000);
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clues;
    }

    public CrosswordStats loadStats() {
        WordleDao dao = wordleDao();
        List<DbWordle> results = dao.getStats();
        // total counts every row, losses included.
        int total = results.size();
        int won = 0;
        int streak = 0;
        int maxStreak = 0;
        boolean hasStreak = true;
        int currentStreak = 0;
        int[] tries = new int[6];

        for (DbWordle res : results) {
            boolean winWordle = res.win == 1;
            // streak counts the wins at the start of the list up to the first loss, while
            // currentStreak and maxStreak track the longest run anywhere. For win, win, loss, win,
            // win, win this gives streak 2, maxStreak 3 and won 5 of total 6.
            if (hasStreak) {
                if (winWordle) {
                    streak++;
                } else {
                    hasStreak = false;
                }
            }
            if (winWordle) {
                won++;
                currentStreak++;
                if (maxStreak < currentStreak) {
                    maxStreak = currentStreak;
                }

                // Tries from 1 to 6 go into slots 0 to 5. A win with any other tries value still
                // counts toward won but is left out of the histogram.
                int idx = (int) res.tries;
                if (idx > 0 && idx < 7) {
                    tries[idx - 1]++;
                }
            } else {
                currentStreak = 0;
            }

        }

        return new CrosswordStats(total, won, streak, maxStreak, tries);
    }

    public List<DbWordle> loadUsedWords(int limit) {
        return wordleDao().getUsedWords(limit);
    }

    abstract GenClueDao genClueDao();

    public void activateAllGenClues() {
        long now = System.currentTimeMillis() / 1000;
        genClueDao().activateAllClues(now);
    }

    public void makeUnlocked(String number) {
        // An existing row gets its unlocked flag set through the DAO. Otherwise a new row is
        // inserted with null score, zero hints, zero time and unlocked true.
        DbLevel level = getLevelInfo(number);
        if (level != null) {
            levelDao().makeUnlocked(number);
        } else {
            level = new DbLevel(number, null, 0, 0L);
            level.unlocked = true;
            levelDao().insert(level);
        }
    }

    public Flowable<List<DbLevel>> observeScores() {
        return levelDao().observeScores();
    }

    public void renameScore(String oldNumber, String newNumber) {
        LevelDao dao = levelDao();
        // Nothing happens when no row has the old name. Otherwise the row is written under the new
        // name before the old name is deleted.
        DbLevel level = dao.getByLevel(oldNumber);
        if (level != null) {
            level.levelName = newNumber;
            dao.insert(level);
            dao.delete(oldNumber);
        }
    }

    public void resetScore(String levelName) {
        LevelDao dao = levelDao();
        DbLevel level = dao.getByLevel(levelName);
        if (level != null) {
            // Clears only the score to null and writes the row back through insert; hints, time
            // and the other fields stay as stored.
            level.score = null;
            dao.insert(level);
        }
    }

    public void resetWordleStats() {
        WordleDao dao = wordleDao();
        // At 5000 or more stored rows the whole table is cleared; below that, only resetStats
        // runs.
        if (dao.getUsedCount() > 4999) {
            dao.deleteAll();
        } else {
            dao.resetStats();
        }
    }

    // save clue to the database
    public void saveClueForGenerator(DbGenClue genClue) {
        // Works on a copy, so the caller's DbGenClue keeps its plain clue.
        DbGenClue clue = genClue.copy();
        clue.clue = ClueCodec.encode(genClue.clue);
        genClueDao().insert(clue);
    }

    // save clues to the database
    public void saveCluesForGenerator(List<DbGenClue> genClue) {
        List<DbGenClue> clues = new ArrayList<>(genClue.size());
        for (DbGenClue c : genClue) {
            DbGenClue clue = c.copy();
            clue.clue = ClueCodec.encode(c.clue);
            clues.add(clue);
        }
        genClueDao().insert(clues);
    }

    // save level result
    public void saveScore(String number, long score, int hintsUsed, long time) {
        DbLevel level = new DbLevel(number, Long.valueOf(score), hintsUsed, time);
        levelDao().insert(level);
    }

    // update clue
    public void updateGenClue(DbGenClue genClue) {
        // Encodes the copy's clue, so the passed object is not changed.
        DbGenClue clue = genClue.copy();
        clue.clue = ClueCodec.encode(clue.clue);
        genClueDao().insert(clue);
    }

    public void updateGeneratorClue(String word, String clue, String hint) {
        GenClueDao dao = genClueDao();
        String language = LanguageManager.getSavedLanguage();
        // The clue is encoded for the lookup because stored clues are queried in encoded form,
        // as in getGeneratorClue.
        DbGenClue clueDto = dao.get(word, ClueCodec.encode(clue), language);
        // When no row matches, nothing changes. Otherwise the old row is deleted and re-inserted
        // with the encoded hint as its clue, so afterwards it is found under the new text.
        if (clueDto != null) {
            dao.delete(clueDto);
            clueDto.clue = ClueCodec.encode(hint);
            dao.insert(clueDto);
        }
    }

    // update clue timestamps
    public void updateGeneratorCluesTime(List<DbGenClue> clues) {
        // Encodes and restamps the passed objects themselves rather than copies, so after the call
        // the caller's list holds encoded text and the current time in seconds.
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.encode(clue.clue);
            clue.time = System.currentTimeMillis() / 1000;
        }
        genClueDao().insert(clues);
    }

    public void updateScores(List<DbLevel> levels) {
        levelDao().insert(levels);
    }

    abstract WordDao wordDao();

    WordleDao wordleDao() {
        return new WordleDao_Impl(this);
    }

    // get clue from the database
    public DbGenClue getGeneratorClue(String word, String clueText, String language) {
        GenClueDao dao = genClueDao();
        // Encodes the search text to match stored rows, then decodes the found row; when no row is
        // found, the method returns null.
        DbGenClue clue = dao.get(word, ClueCodec.encode(clueText), language);

        if (clue != null) clue.clue = ClueCodec.decode(clue.clue);
        return clue;
    }

    // load clues for the locale, split evenly across categories
    public List<DbGenClue> loadCluesForGenerator(String language, List<DbCategory> categories) {
        GenClueDao dao = genClueDao();
        // Splits 3500 with integer division: 7 categories get 500 each, while 3 get 1166 each for
        // 3498 in total. An empty list makes this division throw ArithmeticException.
        int catLimit = 3500 / categories.size();
        List<DbGenClue> clues = new ArrayList<>();
        for (DbCategory category : categories) {
            clues.addAll(dao.getCluesForLocale(language, catLimit, category.id));
        }
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }

        return clues;
    }

    public List<DbGenClue> loadCluesForGenerator(String language, String mask) {
        // Fetches every clue matching the mask for the language with no row limit, then decodes
        // each one.
        List<DbGenClue> clues = genClueDao().getAllForMask(language, mask);
        for (DbGenClue clue : clues) {
            clue.clue = ClueCodec.decode(clue.clue);
        }
        return clues;
    }

}
