/*
 * Serialized crossword-word record. fromWord copies a Word's id, clue texts in several languages,
 * answer, position, keys, and, when not blank, its entered value and metadata into one object; the
 * annotated fields give the serialized names. toWord builds a Word back from this record. The
 * getters for the main clue, answer and saved value pass text through ActivityUtils.sanitize,
 * while the per-language clue getters return the stored text unchanged.
 */
package com.belmelor.android.crossword.core;

import com.google.gson.annotations.SerializedName;

import app.crossword.ActivityUtils;

public class WordData {

    @SerializedName("keys")
    public String keys;
    @SerializedName("s")
    public Boolean snd = null;

    public static WordData fromWord(Word word) {
        WordData data = new WordData();
        data.setId(word.getId());
        // The Word's RU clue goes into mInfo, the "desc" field; each other language has its own
        // desc_ field.
        data.setInfo(word.getInfoRU());
        data.setInfoES(word.getInfoES());
        data.setInfoIN(word.getInfoIN());
        data.setInfoDE(word.getInfoDE());
        data.setInfoFR(word.getInfoFR());
        data.setInfoPT(word.getInfoPT());
        data.setInfoPL(word.getInfoPL());
        data.setInfoIT(word.getInfoIT());
        data.setWord(word.getAnswer());
        data.setX(word.x);
        data.setY(word.y);
        String entered = word.getEnteredValue();
        // The entered value is stored only if it contains something other than spaces, so an entry
        // of "   " leaves mSavedValue null rather than saving blanks.
        if (entered.replace(" ", "").length() != 0) {
            data.setSavedValue(entered);
        }
        String meta = word.getMetadata();
        // Metadata follows the same rule: an all-space value leaves meta unset.
        if (meta.replace(" ", "").length() != 0) {
            data.setMeta(meta);
        }
        data.keys = word.keys;
        return data;
    }

    @SerializedName("meta")
    private String meta;
    @SerializedName("id")
    private int mId;
    @SerializedName("desc")
    private String mInfo;
    @SerializedName("desc_in")
    private String mInfo_IN;

    @SerializedName("desc_es")
    private String mInfo_ES;

    @SerializedName("desc_pt")
    private String mInfo_PT;
    @SerializedName("desc_de")
    private String mInfo_DE;
    @SerializedName("desc_fr")
    private String mInfo_FR;
    @SerializedName("desc_it")
    private String mInfo_IT;
    @SerializedName("desc_pl")
    private String mInfo_PL;
    @SerializedName("savedValue")
    private String mSavedValue;

    /**
     * These fields have no SerializedName, so Gson uses the field names word, x and y as keys.
     */
    private String word;
    private int x, y;

    private void setInfoDE(String mInfo_DE) {
        this.mInfo_DE = mInfo_DE;
    }

    private void setInfoES(String mInfo_ES) {
        this.mInfo_ES = mInfo_ES;
    }

    private void setInfoFR(String mInfo_FR) {
        this.mInfo_FR = mInfo_FR;
    }

    private void setInfoIN(String mInfo_IN) {
        this.mInfo_IN = mInfo_IN;
    }

    private void setInfoIT(String mInfo_IT) {
        this.mInfo_IT = mInfo_IT;
    }

    private void setInfoPL(String mInfo_PL) {
        this.mInfo_PL = mInfo_PL;
    }

    private void setInfoPT(String mInfo_PT) {
        this.mInfo_PT = mInfo_PT;
    }

    /**
     * Returns the sanitized "desc" text, the same value as getInfoRus, whatever locale is passed.
     */
    public String getClue(String locale) {
        return ActivityUtils.sanitize(mInfo);
    }

    public int getId() {
        return mId;
    }

    public String getInfoDE() {
        return mInfo_DE;
    }

    public String getInfoES() {
        return mInfo_ES;
    }

    public String getInfoFR() {
        return mInfo_FR;
    }

    public String getInfoIN() {
        return mInfo_IN;
    }

    public String getInfoIT() {
        return mInfo_IT;
    }

    public String getInfoPL() {
        return mInfo_PL;
    }

    public String getInfoPT() {
        return mInfo_PT;
    }

    public String getInfoRus() {
        return ActivityUtils.sanitize(mInfo);
    }

    public String getMeta() {
        return meta;
    }

    public String getSavedValue() {
        return ActivityUtils.sanitize(mSavedValue);
    }

    public String getWord() {
        return ActivityUtils.sanitize(word);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public void setSavedValue(String mSavedValue) {
        this.mSavedValue = mSavedValue;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Builds a Word from this record through Word's constructor, the reverse of fromWord.
     */
    public Word toWord() {
        return new Word(this);
    }
}
