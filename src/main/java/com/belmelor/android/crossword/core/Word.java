/*
 * Holds one answer with its clue texts and, once Level.layCells has run, the Cell array it covers.
 * The cell-reading methods all walk that array, and before setCells they see an empty one.
 * Crossing words share Cell objects, so a letter typed in one word appears in the other.
 */
package com.belmelor.android.crossword.core;

/**
 * One answer of a level: its place (x column, y row of the first letter), direction (type 0
 * across, 1 down), clue texts and cells.
 */
public class Word {
    public int x;
    public int y;
    public int type;
    public String keys;

    private int id;
    private final String answer;
    private final String clue;
    private String userClue;
    private boolean sound;
    private boolean selected;
    /**
     * Saved letters, one per cell with a space for an empty one, read by Level.layCells to refill
     * the cells.
     */
    private String savedValue;
    /**
     * Empty, never null, because the data constructor replaces it only when meta is present.
     */
    private String metadata = "";
    private String infoES, infoIN, infoDE, infoFR, infoPT, infoPL, infoIT;
    /**
     * Empty until setCells, so isFilled and isSolved return false and getEnteredValue returns ""
     * for a word not yet laid out.
     */
    private Cell[] cells = new Cell[0];

    public Word(int x, int y, int type, String answer, String clue) {
        this.x = x;
        this.y = y;
        this.type = type;
        // Null becomes "", and letters are upper-cased under Locale.ROOT so the result does not
        // depend on the device locale (the Turkish dotted i, for example).
        this.answer = answer == null ? "" : answer.toUpperCase(java.util.Locale.ROOT);
        this.clue = clue;
    }

    public Word(WordData data) {
        // The direction is passed as 0 here, and Level.buildLevel sets the real one afterwards.
        this(data.getX(), data.getY(), 0, data.getWord(), data.getClue(null));
        id = data.getId();
        keys = data.keys;
        // Only a stored TRUE turns sound on; null or FALSE leaves it off.
        sound = Boolean.TRUE.equals(data.snd);
        savedValue = data.getSavedValue();
        if (data.getMeta() != null) {
            metadata = data.getMeta();
        }
        infoES = data.getInfoES();
        infoIN = data.getInfoIN();
        infoDE = data.getInfoDE();
        infoFR = data.getInfoFR();
        infoPT = data.getInfoPT();
        infoPL = data.getInfoPL();
        infoIT = data.getInfoIT();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The clue the player sees: the player's own edit when there is one, else the level's clue.
     */
    public String getClue(String lang) {
        // lang is not used, so the same text is returned for every language.
        return userClue != null ? userClue : clue;
    }

    public String getUserClue() {
        return userClue;
    }

    public void setUserClue(String userClue) {
        this.userClue = userClue;
    }

    public boolean getSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Cell[] getCells() {
        return cells;
    }

    void setCells(Cell[] cells) {
        this.cells = cells;
    }

    String getSavedValue() {
        return savedValue;
    }

    /**
     * Compares by identity, since crossing words share Cell objects, and returns -1 when the cell
     * is not in this word.
     */
    int indexOf(Cell cell) {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == cell) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cursor cell when it lies in this word, else null.
     */
    public Cell getActiveCell() {
        // Returns the first selected cell, or null when none of this word's cells is selected.
        for (Cell cell : cells) {
            if (cell.isSelected()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * The typed letters, a space for each empty cell.
     */
    public String getEnteredValue() {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : cells) {
            // One char per cell, so the length always equals the cell count; this is the format
            // layCells reads back.
            sb.append(cell.letter == null ? ' ' : cell.letter);
        }
        return sb.toString();
    }

    public boolean isFilled() {
        for (Cell cell : cells) {
            if (cell.letter == null) {
                return false;
            }
        }
        // False for a word with no cells, even though none of its cells is empty.
        return cells.length > 0;
    }

    public boolean isSolved() {
        for (Cell cell : cells) {
            if (!cell.isCorrect()) {
                return false;
            }
        }
        // The same rule applies: a word with no cells is not solved.
        return cells.length > 0;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * The RU text is the base clue itself, while the other languages have their own fields.
     */
    public String getInfoRU() {
        return clue;
    }

    public String getInfoES() {
        return infoES;
    }

    public String getInfoIN() {
        return infoIN;
    }

    public String getInfoDE() {
        return infoDE;
    }

    public String getInfoFR() {
        return infoFR;
    }

    public String getInfoPT() {
        return infoPT;
    }

    public String getInfoPL() {
        return infoPL;
    }

    public String getInfoIT() {
        return infoIT;
    }
}
