/*
 * A per-level summary. Name, file, category, image, percentage and word counts come from the
 * Builder, and unlock, stars, prize, cloud state and the next level are set on the built object
 * afterwards. build returns a copy of the builder's private instance, so one builder can produce
 * several independent infos. isSolved combines local progress with the cloud flag.
 */
package com.belmelor.android.crossword.core;

/**
 * What the level list shows of one level: its names, progress, stars and lock state, and the next
 * level to open after it.
 */
public class LevelInfo {
    private String name;
    private String file;
    private String category;
    private String imageUrl;
    /**
     * Whole percent of words solved; 100 or more counts as solved.
     */
    private int percentage;
    private int totalWords;
    private int solvedWords;
    /**
     * When set, isSolved is true whatever the percentage.
     */
    private boolean solvedInCloud;
    private boolean unlocked;
    private int stars;
    private boolean hasPrize;
    /**
     * Links the levels into a chain, and copy shares this object instead of copying it.
     */
    private LevelInfo nextLevel;

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCategory() {
        return category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getTotalWords() {
        return totalWords;
    }

    public int getSolvedWords() {
        return solvedWords;
    }

    public boolean getSolvedInCloud() {
        return solvedInCloud;
    }

    public void setSolvedInCloud(boolean solvedInCloud) {
        this.solvedInCloud = solvedInCloud;
    }

    public boolean getUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean getHasPrize() {
        return hasPrize;
    }

    public void setHasPrize(boolean hasPrize) {
        this.hasPrize = hasPrize;
    }

    public LevelInfo getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(LevelInfo nextLevel) {
        this.nextLevel = nextLevel;
    }

    public boolean isSolved() {
        // A level at 100 percent, or one solved in the cloud, counts as solved; 99 percent without
        // the cloud flag does not.
        return percentage >= 100 || solvedInCloud;
    }

    /**
     * A shallow copy: every other field is a primitive or an immutable String, and nextLevel is
     * shared.
     */
    public LevelInfo copy() {
        LevelInfo copy = new LevelInfo();
        copy.name = name;
        copy.file = file;
        copy.category = category;
        copy.imageUrl = imageUrl;
        copy.percentage = percentage;
        copy.totalWords = totalWords;
        copy.solvedWords = solvedWords;
        copy.solvedInCloud = solvedInCloud;
        copy.unlocked = unlocked;
        copy.stars = stars;
        copy.hasPrize = hasPrize;
        copy.nextLevel = nextLevel;
        return copy;
    }

    /**
     * Sets only the identifying and progress fields; unlocked, stars, prize and the cloud flag
     * start false or 0 and are set on the built info.
     */
    public static class Builder {
        /**
         * Filled by the setters and never handed out directly.
         */
        private final LevelInfo info = new LevelInfo();

        public Builder setName(String name) {
            info.name = name;
            return this;
        }

        public Builder setFile(String file) {
            info.file = file;
            return this;
        }

        /**
         * Lets code read the file back before build is called.
         */
        public String getFile() {
            return info.file;
        }

        public Builder setCategory(String category) {
            info.category = category;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            info.imageUrl = imageUrl;
            return this;
        }

        public Builder setPercentage(int percentage) {
            info.percentage = percentage;
            return this;
        }

        public Builder setTotalWords(int totalWords) {
            info.totalWords = totalWords;
            return this;
        }

        public Builder setSolvedWords(int solvedWords) {
            info.solvedWords = solvedWords;
            return this;
        }

        /**
         * Returns a copy, so later setter calls on this builder do not change infos built earlier.
         */
        public LevelInfo build() {
            return info.copy();
        }
    }
}
