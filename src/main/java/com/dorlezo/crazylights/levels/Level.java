/*
 * Plain data holder for one row of the levels table, with one field per column. Locked and swap
 * are ints that the surrounding code treats as 0/1 flags.
 */
package com.dorlezo.crazylights.levels;

public class Level {
    private int mId;
    private int mScore;
    private int mLocked;
    private String mGrid;
    private String mHintGrid;
    private int mSwap;

    /**
     * Leaves both grid strings null and every number at 0. The asset parser then sets every field
     * except the score.
     */
    public Level() {
        mId = 0;
        mScore = 0;
        mLocked = 0;
        mSwap = 0;
    }

    /**
     * Parameter order matches the column order that DatabaseHelper reads from its cursors.
     */
    public Level(int id, int score, int locked, String grid, String hintGrid, int swap) {
        mId = id;
        mScore = score;
        mLocked = locked;
        mGrid = grid;
        mHintGrid = hintGrid;
        mSwap = swap;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public int getLocked() {
        return mLocked;
    }

    public void setLocked(int locked) {
        mLocked = locked;
    }

    public String getGrid() {
        return mGrid;
    }

    public void setGrid(String grid) {
        mGrid = grid;
    }

    public String getHintGrid() {
        return mHintGrid;
    }

    public void setHintGrid(String hintGrid) {
        mHintGrid = hintGrid;
    }

    public int getSwap() {
        return mSwap;
    }

    public void setSwap(int swap) {
        mSwap = swap;
    }


    /**
     * Lists every field. The grid strings are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "Level{" +
                "mId=" + mId +
                ", mScore=" + mScore +
                ", mLocked=" + mLocked +
                ", mGrid='" + mGrid + '\'' +
                ", mHintGrid='" + mHintGrid + '\'' +
                ", mSwap=" + mSwap +
                '}';
    }
}
