/*
 * Reads, writes, moves and deletes crossword level JSON, combining bundled asset folders named
 * "levels_<category>" with saved per-category files. Every read is passed through Decryptor first
 * and falls back to the raw text when that does not give valid JSON; saved files that are neither
 * are deleted. Level lists come from asset file names, overlaid with saved progress and an asset
 * icon URL. init must be called before any asset or saved-file access, because appContext is used
 * without a check.
 */
package app.crossword;

import logging.DebugLog;

import android.content.Context;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import billing.Decryptor;

import com.belmelor.android.crossword.App;
import com.belmelor.android.crossword.core.Level;
import com.belmelor.android.crossword.core.LevelData;
import com.belmelor.android.crossword.core.LevelInfo;
import com.belmelor.android.crossword.db.DbCategory;
import com.belmelor.android.crossword.db.DbLevel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LevelStorage {
    /**
     * Set by init; used for asset listing, saved-file lookups and deletes.
     */
    private static Context appContext;

    /**
     * After a move, rewrites the "name" field in the saved JSON to the new file name; any failure
     * is only logged.
     */
    private static void updateLevelName(String category, String name) {
        try {
            String decryptedJson = readSavedLevelJson(category, name + ".json");
            if (decryptedJson != null) {
                JSONObject json = new JSONObject(decryptedJson);
                json.put("name", name);
                ActivityUtils.writeLevelFile(name, category, json.toString());
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Removes the saved level directory of each default category; bundled assets are untouched.
     */
    public static void cleanCategories(Context context) {
        for (DbCategory category : LevelCatalog.getDefaultCategories()) {
            String categoryKey = category.id;
            ActivityUtils.deleteRecursively(LevelCatalog.getLevelsFile(categoryKey, context));
        }
    }

    /**
     * Keys are file names without ".json", in asset listing order; if listing or reading throws,
     * the levels gathered so far are returned.
     */
    public static Map<String, LevelInfo.Builder> loadAssetLevels(String categoryKey) {
        String folder = "levels_" + categoryKey;
        Map<String, LevelInfo.Builder> levels = new LinkedHashMap<>();
        try {
            for (String fileName : appContext.getAssets().list(folder)) {
                if (fileName.endsWith(".json")) {
                    String json = readAssetLevelJson(folder, fileName);
                    LevelInfo.Builder levelBuilder = buildLevelInfo(json, fileName);
                    if (levelBuilder != null) {
                        levels.put(levelBuilder.getFile(), levelBuilder);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return levels;
    }

    public static void init(Context context) {
        appContext = context;
    }

    static boolean isValidLevel(String language, JSONObject json) {
        return true;
    }

    public static LevelData loadLevel(String levelFile, String category, String suffix) throws IOException {
        return loadLevelData(levelFile, category, suffix, true);
    }

    public static synchronized LevelData loadLevelData(String levelFile, String category, String suffix, boolean loadAssetsIfNeeded) throws IOException {
        LevelData levelData;
        String levelFileJson = levelFile + ".json";
        String json = readSavedLevelJson(category, levelFileJson);
        if (TextUtils.isEmpty(json) && loadAssetsIfNeeded) {
            if (ActivityUtils.isNotEmpty(suffix)) {
                json = readAssetLevelJson("levels_" + category, levelFileJson + "_" + suffix);
            }
            if (TextUtils.isEmpty(json)) {
                json = readAssetLevelJson("levels_" + category, levelFileJson);
            }
        }
        levelData = parseLevelData(json);
        if (levelData != null) {
            levelData.file = levelFile;
        }
        return levelData;
    }

    public static synchronized LevelData loadAssetLevelData(String levelFile, String category) {
        String levelFileJson = levelFile + ".json";
        String json = readAssetLevelJson("levels_" + category, levelFileJson);
        LevelData levelData = parseLevelData(json);
        if (levelData != null) {
            levelData.file = levelFile;
        }
        return levelData;
    }

    /**
     * Only levels present in the assets are listed; a saved file without an asset counterpart does
     * not appear.
     */
    public static synchronized Map<String, LevelInfo> loadLevelInfos(String categoryKey) {
        Map<String, LevelInfo.Builder> assetLevels = loadAssetLevels(categoryKey);
        Map<String, LevelInfo> levelInfos = new LinkedHashMap<>(assetLevels.size());
        for (LevelInfo.Builder builder : assetLevels.values()) {
            String jsonName = builder.getFile() + ".json";
            loadSavedInfo(categoryKey, jsonName, builder);
            String iconUrl = getIconUrl(categoryKey, builder.getFile());
            builder.setImageUrl(iconUrl);
            builder.setCategory(categoryKey);
            LevelInfo info = builder.build();
            levelInfos.put(builder.getFile(), info);
        }
        return levelInfos;
    }

    /**
     * Overlays saved progress onto the asset builder. A JSON error, including missing word arrays,
     * deletes the saved file so it is not retried, and the builder keeps its asset values; other
     * failures, such as an IOException from reading, are only logged.
     */
    private static void loadSavedInfo(String categoryKey, String jsonName, LevelInfo.Builder builder) {
        String json = null;
        try {
            json = readSavedLevelJson(categoryKey, jsonName);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                int percentage = jsonObject.optInt("percentage", 0);
                int solvedCount = jsonObject.optInt("solvedCount");
                JSONArray horizontalWords = jsonObject.getJSONArray("words_hor");
                JSONArray verticalWords = jsonObject.getJSONArray("words_ver");
                int totalWords = horizontalWords.length() + verticalWords.length();
                // A stored percentage of 0 with solved words is recomputed: 7 solved of 10 + 10
                // words gives round(35.0) = 35. With zero words the float division gives infinity
                // and Math.round returns Integer.MAX_VALUE.
                if (percentage == 0 && solvedCount > 0) {
                    percentage = Math.round((solvedCount * 100f) / totalWords);
                }
                builder.setPercentage(percentage);
                builder.setTotalWords(totalWords);
                builder.setSolvedWords(solvedCount);
            }
        } catch (JSONException jsonException) {
            DebugLog.error(jsonException, "loadSavedInfo %s %s", jsonName, json);
            File levelsFile = LevelCatalog.getLevelsFile(categoryKey, appContext);
            File levelFile = new File(levelsFile, jsonName);
            levelFile.delete();
        } catch (Exception exception) {
            DebugLog.error(exception, "loadSavedInfo %s %s", jsonName, json);
        }
    }

    /**
     * Built only from the saved file: returns null when there is no saved file or its JSON cannot
     * be read, and the "name" from the JSON replaces levelName.
     */
    public static LevelInfo loadLevelInfo(String categoryKey, String levelName) throws IOException {
        String json = readSavedLevelJson(categoryKey, levelName + ".json");
        if (ActivityUtils.isNotEmpty(json)) {
            LevelInfo.Builder builder = new LevelInfo.Builder();
            try {
                builder.setName(levelName);
                builder.setFile(levelName);
                builder.setCategory(categoryKey);
                JSONObject jsonObject = new JSONObject(json);
                String name = jsonObject.optString("name");
                builder.setName(name);
                int percentage = jsonObject.optInt("percentage", 0);
                int solvedCount = jsonObject.optInt("solvedCount");
                JSONArray horizontalWords = jsonObject.getJSONArray("words_hor");
                JSONArray verticalWords = jsonObject.getJSONArray("words_ver");
                int totalWords = horizontalWords.length() + verticalWords.length();
                if (percentage == 0 && solvedCount > 0) {
                    percentage = Math.round((solvedCount * 100f) / totalWords);
                }
                builder.setPercentage(percentage);
                builder.setTotalWords(totalWords);
                builder.setSolvedWords(solvedCount);
                return builder.build();
            } catch (Exception e) {
                DebugLog.error(e, e.getMessage());
            }
        }
        return null;
    }

    public static String getIconUrl(String categoryKey, String levelName) {
        return String.format("file:///android_asset/icons_%s/%s.png", categoryKey, levelName);
    }

    /**
     * Returns null for null input or malformed JSON.
     */
    static LevelData parseLevelData(String json) {
        if (json != null) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, LevelData.class);
            } catch (JsonSyntaxException exception) {
                DebugLog.warning(exception, json);
            }
        }
        return null;
    }

    /**
     * categoryKey receives the folder path here, not the bare key. The JSONObject is built only to
     * check that decryption produced JSON; otherwise the raw asset text is returned without a
     * check.
     */
    static String readAssetLevelJson(String categoryKey, String fileName) {
        String assetsPath = String.format("%s/%s", categoryKey, fileName);
        String assetContent = ActivityUtils.readAssetFile(assetsPath);
        try {
            String decrypted = Decryptor.decrypt(assetContent);
            new JSONObject(decrypted);
            return decrypted;
        } catch (Exception exception) {
            DebugLog.warning(exception, "readAssetLevelJson: failed to make json from decrypted string %s %s", categoryKey, fileName);
            return assetContent;
        }
    }

    /**
     * Three outcomes: decrypted text that parses is returned; otherwise raw text that parses is
     * returned; otherwise the file is deleted and null returned. An IOException from reading
     * propagates to the caller.
     */
    public static String readSavedLevelJson(String categoryKey, String fileName) throws IOException {
        File file = LevelCatalog.getLevelsFile(categoryKey, appContext);
        String json = ActivityUtils.readFile(file, fileName);
        if (json != null) {
            try {
                String decrypted = Decryptor.decrypt(json);
                new JSONObject(decrypted);
                return decrypted;
            } catch (Exception exception) {
                try {
                    new JSONObject(json);
                    return json;
                } catch (JSONException jsonException) {
                    File levelFile = new File(file, fileName);
                    levelFile.delete();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Expects ".json" in the name, as loadAssetLevels ensures; "7.json" gives "7". Without it
     * indexOf returns -1 and substring throws.
     */
    private static String stripJsonExtension(String fileName) {
        int index = fileName.indexOf(".json");
        return fileName.substring(0, index);
    }

    public static synchronized void deleteLevel(Level level) {
        String categoryKey = level.getCategory();
        String levelFile = level.getFile();
        deleteLevelFile(levelFile, categoryKey);
    }

    /**
     * Failures are logged, not thrown.
     */
    public static synchronized void deleteLevelFile(String levelFile, String categoryKey) {
        try {
            ActivityUtils.removeLevelFile(levelFile, categoryKey);
        } catch (Exception e) {
            DebugLog.error(e, "deleteFile");
        }
    }

    static boolean moveLevel(Context context, String oldLevelName, String categoryKey, String newLevelName) {
        return moveLevelFile(context, oldLevelName, categoryKey, newLevelName, categoryKey);
    }

    /**
     * Renames <old>.json in the old category folder to <new>.json in the new one, creating the
     * target folder if needed. Returns false when the old folder or file is missing or every
     * rename fails.
     */
    static boolean moveLevelFile(Context context, String oldLevelName, String oldCategoryKey, String newLevelName, String newCategoryKey) {
        boolean result = false;
        try {
            File oldCategoryFile = LevelCatalog.getLevelsFile(oldCategoryKey, context);
            File newCategoryFile = LevelCatalog.getLevelsFile(newCategoryKey, context);
            if (oldCategoryFile.exists()) {
                File oldFile = new File(oldCategoryFile, oldLevelName + ".json");
                File newFile = new File(newCategoryFile, newLevelName + ".json");

                if (oldFile.exists()) {
                    if (!newCategoryFile.exists()) {
                        newCategoryFile.mkdir();
                    }

                    int i = 0;
                    while (true) {
                        result = oldFile.renameTo(newFile);
                        // The check follows each attempt, so there are at most six rename attempts
                        // with five 100 ms pauses between them.
                        if (result || i >= 5) break;
                        i++;
                        try {
                            // An interrupt is swallowed and the retries continue.
                            Thread.sleep(100);
                        } catch (InterruptedException ignored) {
                        }
                    }

                    if (result) {
                        // The name inside the JSON is updated only after a successful rename.
                        updateLevelName(newCategoryKey, newLevelName);
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            DebugLog.error(e, "deleteFile");
        }
        return result;
    }

    public static synchronized void saveLevel(Level level, String categoryKey) {
        LevelData levelData = level.toLevelData();
        String file = level.getFile();
        saveLevelData(levelData, categoryKey, file);
    }


    /**
     * Unlike saveLevel this is not synchronized. Returns false on any IOException; disk-full is
     * detected either through an ErrnoException cause with ENOSPC, checked only when ActivityUtils
     * reports that class available, or through the message text, where "o space left" matches both
     * "No" and "no" spellings.
     */
    public static boolean saveLevelData(LevelData levelData, String categoryKey, String levelName) {
        try {
            Gson gson = new Gson();
            ActivityUtils.writeLevelFile(levelName, categoryKey, gson.toJson(levelData));
            return true;
        } catch (IOException e) {
            DebugLog.error(e, "saveLevel");
            String errorMessage = e.getMessage();
            boolean isDiskFull = (ActivityUtils.isErrnoExceptionAvailable() && e.getCause() instanceof ErrnoException
                    && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC) ||
                (errorMessage != null && (errorMessage.contains("ENOSPC") || errorMessage.contains("o space left")));
            if (isDiskFull) {
                App.analytics.logEvent("NO_SPACE_LEFT");
                App.setError("NO_SPACE_LEFT");
            }
            return false;
        }
    }

    /**
     * Name and file default to the file name. If the JSON cannot be parsed, the error is logged
     * and the builder is still returned with these defaults and no word total; null is returned
     * only when isValidLevel rejects the level.
     */
    private static LevelInfo.Builder buildLevelInfo(String json, String jsonName) {
        LevelInfo.Builder builder = new LevelInfo.Builder();
        try {
            String levelFile = stripJsonExtension(jsonName);
            builder.setName(levelFile);
            builder.setFile(levelFile);

            JSONObject jsonObject = new JSONObject(json);
            String currentLanguage = LanguageManager.getSavedLanguage();
            if (isValidLevel(currentLanguage, jsonObject)) {
                // optString gives an empty string when "name" is absent, so the file-name default
                // is replaced by "".
                String name = jsonObject.optString("name");
                builder.setName(name);
                JSONArray horizontalWords = jsonObject.getJSONArray("words_hor");
                JSONArray verticalWords = jsonObject.getJSONArray("words_ver");
                int totalWords = horizontalWords.length() + verticalWords.length();
                builder.setTotalWords(totalWords);
            } else {
                return null;
            }
        } catch (Exception e) {
            DebugLog.error(e, e.getMessage());
        }
        return builder;
    }

    /**
     * When two levels share a levelName, the later one in the list wins.
     */
    public static Map<String, DbLevel> indexLevelsByName(List<DbLevel> levels) {
        Map<String, DbLevel> mapping = new HashMap<>();
        Iterator iterator = levels.iterator();
        while (iterator.hasNext()) {
            DbLevel level = (DbLevel) iterator.next();
            mapping.put(level.levelName, level);
        }
        return mapping;
    }
}
