/*
 * Builds a playable level from a LevelData and writes it back for saving. The across and down
 * words become Word objects and are laid onto one Cell grid, and saved letters are restored as
 * they go. buildLevel is the only construction path shown, and it must lay the cells before
 * makeSolved, which walks each word's cells. Crossing words share one Cell, so a letter in one
 * word shows in the other.
 */
package com.belmelor.android.crossword.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A level being played: its words laid on a grid of cells, with the time, hints and solved state
 * that are saved as its progress.
 */
public class Level {
    private String name;
    private String file;
    private String category;
    private int difficulty;
    private String keyboard;
    private String info;
    private boolean generated;
    /**
     * Across words followed by down words, filled in that order by buildLevel.
     */
    private final List<Word> words = new ArrayList<>();
    private final List<Word> wordsCross = new ArrayList<>();
    private final List<Word> wordsDown = new ArrayList<>();
    /**
     * Starts as an empty 0×0 array, so getGrid does not return null before layCells has run.
     */
    private Cell[][] grid = new Cell[0][0];
    /**
     * The smallest bounds that hold every word, computed in layCells.
     */
    private int rows;
    private int columns;
    private boolean solved;
    private int seconds;
    private int hintUsed;
    /**
     * Stays -1 until setOldScore is called.
     */
    private int oldScore = -1;
    private LevelInfo nextLevel;
    /**
     * hintLetter and hintWord are copied to and from LevelData unchanged, and their string format
     * is not read here.
     */
    private final List<String> hintLetter = new ArrayList<>();
    private final List<String> hintWord = new ArrayList<>();

    /**
     * Key of the form category_file: category easy and file 12 give "easy_12", the same form
     * DbLevel rows are keyed by.
     */
    public static String getFullName(String category, String file) {
        return category + "_" + file;
    }

    public String getFullName() {
        return getFullName(category, file);
    }

    /**
     * The same key under another category, keeping this level's file.
     */
    public String getFullName(String category) {
        return getFullName(category, file);
    }

    public static Level buildLevel(LevelData data, String category) {
        Level level = new Level();
        level.name = data.name;
        level.file = data.file;
        level.category = category;
        level.difficulty = data.difficulty;
        level.keyboard = data.keyboard;
        level.info = data.info;
        // A level counts as generated when its data says so or when it belongs to the "generator"
        // category.
        level.generated = data.generated || "generator".equals(category);
        level.nextLevel = data.nextLevel;
        level.solved = data.solved;
        level.seconds = data.seconds;
        level.hintUsed = data.hints;
        if (data.hintLetter != null) {
            level.hintLetter.addAll(data.hintLetter);
        }
        if (data.hintWord != null) {
            level.hintWord.addAll(data.hintWord);
        }
        for (WordData wd : data.getAcross()) {
            Word word = wd.toWord();
            // The direction is set here from the list the word came from, whatever toWord
            // produced: 0 for across, 1 for down.
            word.type = 0;
            level.wordsCross.add(word);
        }
        for (WordData wd : data.getDown()) {
            Word word = wd.toWord();
            word.type = 1;
            level.wordsDown.add(word);
        }
        // Across words come first in words, which fixes the order in which layCells and the save
        // visit them.
        level.words.addAll(level.wordsCross);
        level.words.addAll(level.wordsDown);
        // Cells must exist before makeSolved, which fills each word's cells.
        level.layCells();
        if (level.solved) {
            level.makeSolved();
        }
        return level;
    }

    /**
     * The size pass comes first: an across word at x 2 with a 5-letter answer needs 7 columns and
     * rows up to y+1, and a down word likewise needs y+length rows.
     */
    private void layCells() {
        for (Word word : words) {
            int length = word.getAnswer().length();
            columns = Math.max(columns, word.x + (word.type == 0 ? length : 1));
            rows = Math.max(rows, word.y + (word.type == 1 ? length : 1));
        }
        grid = new Cell[rows][columns];
        // The second pass creates each cell the first time its position is reached, and a crossing
        // word then reuses that cell and registers as its second word.
        for (Word word : words) {
            int length = word.getAnswer().length();
            Cell[] cells = new Cell[length];
            // Saved progress holds one char per cell, with a space for an empty cell, so "C T"
            // restores C and T and leaves the middle letter null.
            String saved = word.getSavedValue();
            for (int i = 0; i < length; i++) {
                int row = word.type == 1 ? word.y + i : word.y;
                int col = word.type == 0 ? word.x + i : word.x;
                Cell cell = grid[row][col];
                if (cell == null) {
                    cell = new Cell(word);
                    cell.row = row;
                    cell.col = col;
                    grid[row][col] = cell;
                } else {
                    cell.setSecondWord(word);
                }
                // A shorter saved string leaves the remaining cells empty. At a crossing, a later
                // word's non-space letter overwrites the earlier word's, while a space leaves it
                // alone.
                if (saved != null && i < saved.length() && saved.charAt(i) != ' ') {
                    cell.letter = saved.charAt(i);
                }
                cells[i] = cell;
            }
            word.setCells(cells);
        }
    }

    /**
     * Writes the current state back. The category is not stored, and nextLevel is not set.
     */
    public LevelData toLevelData() {
        LevelData data = new LevelData();
        data.file = file;
        data.name = name;
        data.difficulty = difficulty;
        data.keyboard = keyboard;
        data.info = info;
        data.generated = generated;
        data.solved = solved;
        data.seconds = seconds;
        data.hints = hintUsed;
        // The lists are copied, so later hints do not change a LevelData already handed out.
        data.hintLetter = new ArrayList<>(hintLetter);
        data.hintWord = new ArrayList<>(hintWord);
        data.across = toWordData(wordsCross);
        data.down = toWordData(wordsDown);
        data.solvedCount = getSolvedCount();
        // Whole percent of solved words, rounded down: 7 of 9 solved gives 77, and a level with no
        // words gives 0 instead of dividing by zero.
        data.percentage = words.isEmpty() ? 0 : data.solvedCount * 100 / words.size();
        return data;
    }

    private static WordData[] toWordData(List<Word> list) {
        WordData[] result = new WordData[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = WordData.fromWord(list.get(i));
            // A word without sound gets null here instead of FALSE.
            result[i].snd = list.get(i).getSound() ? Boolean.TRUE : null;
        }
        return result;
    }

    /**
     * Counts the words whose every cell is correct; a word with no cells never counts.
     */
    public int getSolvedCount() {
        int count = 0;
        for (Word word : words) {
            if (word.isSolved()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Fills every cell with its answer, as a level solved on another device is shown.
     */
    public void makeSolved() {
        // Crossing cells are visited twice, and both passes write the same answer and state.
        for (Word word : words) {
            for (Cell cell : word.getCells()) {
                cell.letter = cell.getAnswer();
                cell.state = CellState.Normal;
            }
        }
        solved = true;
    }

    /**
     * Adds the cost rather than one, so hintUsed is the total cost spent.
     */
    public void onHint(int cost) {
        hintUsed += cost;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCategory() {
        return category;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getKeyboard() {
        return keyboard;
    }

    public String getInfo() {
        return info;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * The live lists are returned, so a caller that changes them changes the level.
     */
    public List<Word> getWords() {
        return words;
    }

    public List<Word> getWordsCross() {
        return wordsCross;
    }

    public List<Word> getWordsDown() {
        return wordsDown;
    }

    /**
     * The live array, indexed [row][col], with null where no word passes.
     */
    public Cell[][] getGrid() {
        return grid;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public boolean isSolved() {
        return solved;
    }

    /**
     * Package-private, so only code in this package can set the solved flag.
     */
    void setSolved(boolean solved) {
        this.solved = solved;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getHintUsed() {
        return hintUsed;
    }

    public void setHintUsed(int hintUsed) {
        this.hintUsed = hintUsed;
    }

    public int getOldScore() {
        return oldScore;
    }

    public void setOldScore(int oldScore) {
        this.oldScore = oldScore;
    }

    public LevelInfo getNextLevel() {
        return nextLevel;
    }

    public List<String> getHintLetter() {
        return hintLetter;
    }

    public List<String> getHintWord() {
        return hintWord;
    }

}
