/*
 * Tests DatabaseHelper on its own: it parses the level lines in the assets, splits the stored
 * levels into playable levels and a swap pool on the swap flag, and replaces a level's puzzle from
 * that pool. It also checks the total that PrefUtils computes from the stored best scores and
 * penalties.
 */
package com.dorlezo.crazylights.levels;

import static org.junit.Assert.assertEquals;

import com.dorlezo.crazylights.AppTestBase;
import com.dorlezo.crazylights.preferences.PrefUtils;

import org.junit.Test;

import java.util.ArrayList;

public class DatabaseHelperTest extends AppTestBase {

    /**
     * The grid and hint values only need to differ from each other so that a swap can be seen.
     */
    private static final String GRID = "0000000000001000000000000";
    private static final String HINTS = "0000000000000100000000000";

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(context);
    }

    @Test
    public void assetLinesParseAsIdGridHintsLockedAndSwap() {
        ArrayList<Level> levels = DatabaseHelper.getLevelsFromAssets(context);
        // The 15 lines hold 12 playable levels and 3 swap levels.
        assertEquals(15, levels.size());
        Level first = levels.get(0);
        assertEquals("Level{mId=1, mScore=0, mLocked=0, mGrid='0011101011100011101011100', "
                + "mHintGrid='1000000000001000000000001', mSwap=0}", first.toString());
        // Index 9 is level 10, which is locked; index 12 is the first swap-pool line.
        assertEquals(1, levels.get(9).getLocked());
        assertEquals(0, levels.get(9).getSwap());
        assertEquals(0, levels.get(12).getLocked());
        assertEquals(1, levels.get(12).getSwap());
    }

    @Test
    public void levelsAndTheSwapPoolSplitOnTheSwapFlag() {
        db().addLevel(new Level(1, 0, 0, GRID, HINTS, 0));
        db().addLevel(new Level(2, 0, 1, GRID, HINTS, 0));
        db().addLevel(new Level(3, 0, 0, HINTS, GRID, 1));
        assertEquals(2, db().getLevels().size());
        assertEquals(3, db().getSwapLevels().get(0).getId());
        assertEquals(1, db().getSwapLevels().size());
    }

    @Test
    public void swapTakesAPuzzleOfThePoolEvenAPoolOfOne() {
        Level level = new Level(1, 700, 1, GRID, HINTS, 0);
        db().addLevel(level);
        // With an empty swap pool, swapLevel returns -1.
        assertEquals(-1, db().swapLevel(level));

        db().addLevel(new Level(2, 300, 0, HINTS, GRID, 1));
        assertEquals(1, db().swapLevel(level));
        // After the swap, level 1 keeps its id and swap flag but takes the pool puzzle's grid and
        // hints, and its score of 700 and its lock are both reset to 0.
        assertEquals(new Level(1, 0, 0, HINTS, GRID, 0).toString(), db().getLevel(1).toString());
    }

    @Test
    public void totalIsTheSumOfBestScoresLessThePenalties() {
        db().addLevel(new Level(1, 300, 0, GRID, HINTS, 0));
        db().addLevel(new Level(2, 500, 0, GRID, HINTS, 0));
        db().addLevel(new Level(3, 900, 0, GRID, HINTS, 1));
        PrefUtils.addScorePenalty(context);
        PrefUtils.addScorePenalty(context);
        PrefUtils.updateScore(context);
        // Only levels 1 and 2 count, 300 + 500 = 800; the swap level's 900 is excluded. Two
        // penalties of 200 then give 800 - 400 = 400.
        assertEquals(400, PrefUtils.getScore(context));

        PrefUtils.resetScore(context);
        PrefUtils.updateScore(context);
        // resetScore clears the penalties, so the same scores total 800.
        assertEquals(800, PrefUtils.getScore(context));
    }
}
