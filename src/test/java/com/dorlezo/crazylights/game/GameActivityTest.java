/*
 * Plays levels through GameActivity's 5 by 5 grid by clicking RecyclerView cells. Each cell's
 * light is read as '1' or '0' into a 25-character string in row-major order, the same form as a
 * level's grid and hint grid in DatabaseHelper, so a board can be compared with stored puzzles
 * directly. The tests trace move counts, finishing dialogs, stored scores, swaps with their
 * penalty, and a solve of every asset level.
 */
package com.dorlezo.crazylights.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorlezo.crazylights.AppTestBase;
import com.dorlezo.crazylights.InstructionsDialog;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.Level;
import com.dorlezo.crazylights.preferences.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class GameActivityTest extends AppTestBase {

    private static final String ALL_LIT = "1111111111111111111111111";

    /**
     * A cell counts as lit only when its alpha is exactly 1; index i is row i / 5 and column i %
     * 5.
     */
    static String board(GameActivity game) {
        StringBuilder lights = new StringBuilder();
        for (int i = 0; i < 25; i++)
            lights.append(item(game, R.id.colorGrid, i).findViewById(R.id.lightImage).getAlpha() == 1f ? '1' : '0');
        return lights.toString();
    }

    /**
     * Each tap lays the grid out again before clicking and then idles, so a repeated cell toggles
     * twice.
     */
    static void tap(GameActivity game, int... cells) {
        for (int cell : cells)
            click(item(game, R.id.colorGrid, cell));
    }

    /**
     * Taps each cell marked '1' in the hint string, from index 0 upwards.
     */
    static void tapHints(GameActivity game, String hints) {
        for (int i = 0; i < 25; i++)
            if (hints.charAt(i) == '1')
                tap(game, i);
    }

    /**
     * Applies toggles to a copy of the string; a cell given twice flips back. For example,
     * flipping cells 0, 1 and 5 of an all-dark board gives "1100010000" followed by fifteen '0'
     * characters.
     */
    static String flip(String lights, int... cells) {
        char[] chars = lights.toCharArray();
        for (int cell : cells)
            chars[cell] = chars[cell] == '1' ? '0' : '1';
        return new String(chars);
    }

    /**
     * Reads the level again on each call, so it reflects the score or grid the game has just
     * written.
     */
    private Level level(int id) {
        return DatabaseHelper.getInstance(context).getLevel(id);
    }

    @Test
    public void showsTheLevelAndATapTogglesTheCellAndItsNeighbours() {
        GameActivity game = openLevel(1);
        View screen = game.getWindow().getDecorView();
        assertEquals(level(1).getGrid(), board(game));
        assertEquals("Level 1", text(screen, R.id.levelText));
        assertEquals("Best: 0", text(screen, R.id.bestScoreText));
        assertEquals("Moves: 0", text(screen, R.id.movesText));

        tap(game, 12);
        // Cell 12 is the centre, so it toggles 12 - 5 = 7, 12 - 1 = 11, itself, 12 + 1 = 13 and 12
        // + 5 = 17.
        assertEquals(flip(level(1).getGrid(), 7, 11, 12, 13, 17), board(game));
        assertEquals("Moves: 1", text(screen, R.id.movesText));
        // The latest dialog is still the instructions from the first start, which shows that no
        // finishing dialog appeared.
        assertTrue("not finished while a cell is dark", dialog() instanceof InstructionsDialog);

        // The view is taken once. The first click counts, but the second lands on the same view
        // before the redrawn grid is laid out and must be ignored, so the count goes from 1 to 2,
        // not 3.
        View cell = item(game, R.id.colorGrid, 0);
        cell.performClick();
        cell.performClick();
        assertEquals("a tap before the redrawn board is laid out", "Moves: 2", text(screen, R.id.movesText));
    }

    @Test
    public void cornersAndEdgesToggleNoCellOfAnotherRowOrOutsideTheBoard() {
        GameActivity game = openLevel(1);
        // Each row lists the tapped cell and then the cells it should toggle. Cell 9 ends a row
        // and must not toggle 10, and cell 10 starts a row and must not toggle 9.
        int[][] taps = {{0, 0, 1, 5}, {4, 3, 4, 9}, {20, 15, 20, 21}, {24, 19, 23, 24}, {9, 4, 8, 9, 14}, {10, 5, 10, 11, 15}};
        for (int[] tap : taps) {
            String before = board(game);
            tap(game, tap[0]);
            // The board is read again before each tap because the taps build on one another.
            assertEquals(flip(before, java.util.Arrays.copyOfRange(tap, 1, tap.length)), board(game));
        }
    }

    @Test
    public void lightingEveryCellShowsTheScoreAndOkRecordsItAndCloses() {
        GameActivity game = openLevel(1);
        tapHints(game, level(1).getHintGrid());
        assertEquals(ALL_LIT, board(game));
        // Level 1 is solved by its three hint taps, which gives a score of 970.
        assertEquals("Moves: 3\nScore: 970", text(dialog().getWindow().getDecorView(), R.id.dialogMessage));

        click(dialog().findViewById(R.id.okBtn));
        assertEquals(970, level(1).getScore());
        // The total equals the only scored level.
        assertEquals(970, PrefUtils.getScore(context));
        assertTrue(game.isFinishing());
    }

    @Test
    public void playAgainAndDismissingRecordTheScoreAndRestartTheLevel() {
        GameActivity game = openLevel(1);
        View screen = game.getWindow().getDecorView();
        String hints = level(1).getHintGrid();
        tapHints(game, hints);
        // Play again stores the score, then restores the level's grid and resets the move count.
        click(dialog().findViewById(R.id.playAgainBtn));
        assertEquals(level(1).getGrid(), board(game));
        assertEquals("Moves: 0", text(screen, R.id.movesText));
        assertEquals("Best: 970", text(screen, R.id.bestScoreText));

        // A worse score is not kept; dismissing restarts the board and the count.
        tap(game, 0, 0);
        tapHints(game, hints);
        // Cancelling the dialog restarts the level just as Play again does.
        dialog().cancel();
        idle();
        assertEquals(970, level(1).getScore());
        assertEquals(level(1).getGrid(), board(game));
        tap(game, 12);
        assertEquals("Moves: 1", text(screen, R.id.movesText));
    }

    @Test
    public void resetRestartsInfoShowsTheInstructionsAndExitCloses() {
        GameActivity game = openLevel(1);
        tap(game, 12);
        click(game, R.id.resetBtn);
        assertEquals(level(1).getGrid(), board(game));
        assertEquals("Moves: 0", text(game.getWindow().getDecorView(), R.id.movesText));

        // This is the instructions dialog from the menu's first start; the info button must show a
        // new one.
        Dialog menuInstructions = dialog();
        click(game, R.id.infoBtn);
        assertNotSame(menuInstructions, dialog());
        assertTrue(dialog() instanceof InstructionsDialog && dialog().isShowing());

        click(game, R.id.exitBtn);
        assertTrue(game.isFinishing());
    }

    @Test
    public void solutionSwapsTheLevelTakesThePenaltyAndMarksTheCellsToTap() {
        GameActivity game = openLevel(1);
        View screen = game.getWindow().getDecorView();
        Level original = level(1);
        ArrayList<String> pool = new ArrayList<>();
        for (Level swap : DatabaseHelper.getInstance(context).getSwapLevels())
            pool.add(swap.getGrid());

        tap(game, 12);
        click(game, R.id.solutionBtn);
        click(dialog().findViewById(R.id.cancelBtn));
        // Cancelling the prompt leaves the stored puzzle unchanged.
        assertEquals(original.getGrid(), level(1).getGrid());

        // Under 200 points no penalty is taken.
        click(game, R.id.solutionBtn);
        click(dialog().findViewById(R.id.okButton));
        // Level 1 now holds one of the swap pool's grids.
        assertTrue(pool.contains(level(1).getGrid()));
        assertEquals(0, PrefUtils.getScorePenalty(context));
        assertEquals("Moves: 0", text(screen, R.id.movesText));

        scoreLevel(2, 900);
        click(game, R.id.solutionBtn);
        click(dialog().findViewById(R.id.okButton));
        assertEquals(200, PrefUtils.getScorePenalty(context));
        // With level 2 at 900, the total passes 200, so a penalty of 200 is taken: 900 - 200 =
        // 700.
        assertEquals(700, PrefUtils.getScore(context));

        assertEquals(original.getGrid(), board(game));
        String hints = original.getHintGrid();
        // A hint mark is visible exactly on the cells of the solution and hidden on every other
        // cell.
        for (int i = 0; i < 25; i++)
            assertEquals(hints.charAt(i) == '1' ? View.VISIBLE : View.INVISIBLE,
                    item(game, R.id.colorGrid, i).findViewById(R.id.hintImage).getVisibility());
        // While the solution is shown, tapping a cell outside it leaves the board unchanged.
        tap(game, hints.indexOf('0'));
        assertEquals(original.getGrid(), board(game));

        // Finishing with the solution shown gives an information message instead of a score, and
        // level 1's score stays 0.
        tapHints(game, hints);
        assertEquals(context.getString(R.string.game_finished_solution_info),
                text(dialog().getWindow().getDecorView(), R.id.dialogMessage));
        click(dialog().findViewById(R.id.okBtn));
        assertTrue(game.isFinishing());
        assertEquals(0, level(1).getScore());
    }

    @Test
    public void everyLevelOfTheAssetsIsSolvedByTappingItsHints() {
        // One launch copies the levels into the database, so GameActivity can load each one by id.
        launch();
        for (Level level : DatabaseHelper.getLevelsFromAssets(context)) {
            // Starting the game directly by its extra bypasses the levels screen, so locked and
            // swap levels can be played too.
            Intent intent = new Intent(context, GameActivity.class).putExtra("key_level", level.getId());
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            // Every asset level must start with at least one dark cell, or it would begin already
            // solved.
            assertTrue(board(game).contains("0"));
            tapHints(game, level.getHintGrid());
            assertEquals("level " + level.getId(), ALL_LIT, board(game));
        }
    }
}
