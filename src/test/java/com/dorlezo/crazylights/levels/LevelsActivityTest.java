/*
 * Opens the levels screen from the main menu and checks its grid of level cells: their labels and
 * colours, which cells are locked, three cells to a row, and a refresh after the screen resumes.
 * It also checks that taps open only unlocked levels and that the reset dialog zeroes every score.
 * scoreLevel writes to the database behind the screen's back, so the screen only shows the new
 * values after it is paused and resumed.
 */
package com.dorlezo.crazylights.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlezo.crazylights.AppTestBase;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.game.GameActivity;
import com.dorlezo.crazylights.preferences.PrefUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class LevelsActivityTest extends AppTestBase {

    @Test
    public void listsTheLevelsThreeToARowWithScoresAndLocks() {
        ActivityController<LevelsActivity> controller = openLevels();
        LevelsActivity levels = controller.get();
        RecyclerView grid = levels.findViewById(R.id.levelsGrid);
        // Only the 12 playable levels are listed; swap levels are not.
        assertEquals(12, grid.getAdapter().getItemCount());
        View first = item(levels, R.id.levelsGrid, 0);
        assertEquals("Level 1", text(first, R.id.levelTxt));
        // An unscored level has a gray label and a hidden score.
        assertEquals(Color.GRAY, ((TextView) first.findViewById(R.id.levelTxt)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.scoreTxt).getVisibility());
        // Cells 0 and 2 share a row while cell 3 starts a lower one, which gives three cells per
        // row.
        assertEquals(first.getTop(), item(levels, R.id.levelsGrid, 2).getTop());
        assertTrue(item(levels, R.id.levelsGrid, 3).getTop() > first.getTop());

        View locked = item(levels, R.id.levelsGrid, 9);
        assertEquals("Level 10", text(locked, R.id.levelTxt));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lockedImage).getVisibility());
        assertEquals(0.5f, locked.getAlpha(), 0);

        scoreLevel(2, 900);
        // Resuming reloads the scores, so the new best and the total appear.
        controller.pause().resume();
        View scored = item(levels, R.id.levelsGrid, 1);
        assertEquals("Score: 900", text(scored, R.id.scoreTxt));
        assertEquals(ContextCompat.getColor(context, R.color.light_red),
                ((TextView) scored.findViewById(R.id.scoreTxt)).getCurrentTextColor());
        TextView total = levels.findViewById(R.id.totalScoreText);
        assertEquals("Score: 900", total.getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.light_red), total.getCurrentTextColor());

        // Binding one holder first to the scored level and then to a locked one checks that
        // rebinding clears the score and restores the gray label, as happens when RecyclerView
        // reuses a holder.
        LevelsAdapter adapter = (LevelsAdapter) grid.getAdapter();
        LevelsAdapter.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 9);
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.scoreTxt).getVisibility());
        assertEquals(Color.GRAY, ((TextView) holder.itemView.findViewById(R.id.levelTxt)).getCurrentTextColor());
    }

    @Test
    public void tappingAnUnlockedLevelOpensItsGameAndALockedOneDoesNothing() {
        ActivityController<LevelsActivity> controller = openLevels();
        LevelsActivity levels = controller.get();
        // Tapping a locked level starts nothing.
        click(item(levels, R.id.levelsGrid, 9));
        assertNull(shadowOf(levels).getNextStartedActivity());

        // This view belongs to the list as it was before the refresh, so a tap on it before the
        // new layout must start nothing.
        View cell = item(levels, R.id.levelsGrid, 4);
        controller.pause().resume();
        cell.performClick();
        assertNull("a tap before the refreshed list is laid out", shadowOf(levels).getNextStartedActivity());

        click(item(levels, R.id.levelsGrid, 4));
        GameActivity game = next(levels, GameActivity.class).get();
        assertEquals("Level 5", ((TextView) game.findViewById(R.id.levelText)).getText().toString());
    }

    @Test
    public void resetAsksThenZeroesEveryScoreAndBackCloses() {
        LevelsActivity levels = openLevels().get();
        scoreLevel(1, 970);
        scoreLevel(3, 800);
        // A penalty is added so that the reset has to clear it as well.
        PrefUtils.addScorePenalty(context);

        click(levels, R.id.resetBtn);
        click(dialog().findViewById(R.id.cancelBtn));
        assertFalse(dialog().isShowing());
        // Cancelling the prompt keeps the scores.
        assertEquals(970, DatabaseHelper.getInstance(context).getLevel(1).getScore());

        click(levels, R.id.resetBtn);
        click(dialog().findViewById(R.id.okButton));
        for (Level level : DatabaseHelper.getInstance(context).getLevels())
            assertEquals(0, level.getScore());
        assertEquals(0, PrefUtils.getScore(context));
        assertEquals(0, PrefUtils.getScorePenalty(context));
        assertEquals("Score: 0", ((TextView) levels.findViewById(R.id.totalScoreText)).getText().toString());
        // The screen refreshes at once after the reset, without a pause and resume.
        assertEquals(View.INVISIBLE, item(levels, R.id.levelsGrid, 0).findViewById(R.id.scoreTxt).getVisibility());

        click(levels, R.id.backBtn);
        assertTrue(levels.isFinishing());
    }
}
