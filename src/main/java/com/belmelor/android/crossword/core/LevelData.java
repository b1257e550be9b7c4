/*
 * Gson mapping of a level file and its saved progress; Level.buildLevel reads it and
 * Level.toLevelData writes it. The transient fields are skipped by Gson, so file and nextLevel
 * have to be set after parsing.
 */
package com.belmelor.android.crossword.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A level file as Gson reads and writes it: the words of both directions and, in saved progress,
 * the player's state.
 */
public class LevelData {
    public transient String file;
    public transient LevelInfo nextLevel;

    public String name;
    public int difficulty;
    public String keyboard;
    public String info;
    /**
     * The JSON keys words_hor and words_ver hold the across and down words, and when a key is
     * absent the field keeps its initial empty array.
     */
    @SerializedName("words_hor")
    public WordData[] across = new WordData[0];
    @SerializedName("words_ver")
    public WordData[] down = new WordData[0];

    public boolean solved;
    public int seconds;
    public int hints;
    /**
     * percentage and solvedCount are written from the level on save and are not read by
     * buildLevel.
     */
    public int percentage;
    public int solvedCount;
    @SerializedName("hint_letter")
    public List<String> hintLetter = new ArrayList<>();
    @SerializedName("hint_word")
    public List<String> hintWord = new ArrayList<>();
    public boolean generated;

    public WordData[] getAcross() {
        return across;
    }

    public WordData[] getDown() {
        return down;
    }

    public boolean isSolved() {
        return solved;
    }
}
