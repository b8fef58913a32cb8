/*
 * Drives the main menu the way a user would, through AppTestBase's launch and click helpers. Each
 * test checks what the menu starts next, the dialogs and toasts it shows, and what DatabaseHelper
 * holds. A second launch inside the same test reuses the same database singleton, so checks on
 * first-start behaviour can compare the state before and after it.
 */
package com.dorlezo.crazylights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.LevelsActivity;
import com.dorlezo.crazylights.preferences.PrefActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Robolectric records the resource id a drawable was created from, so backgrounds are compared
     * by id rather than by pixels.
     */
    static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void startShowsTheMenuInTheLightColourAndCopiesTheLevelsOnce() {
        MainActivity main = launch().get();
        TextView play = main.findViewById(R.id.playTxt);
        assertEquals(ContextCompat.getColor(context, R.color.light_red), play.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.light_red_shadow), play.getShadowColor());
        assertEquals(R.drawable.black_bricks, resourceOf(main.findViewById(R.id.rootLayout).getBackground()));
        // The assets hold 15 level lines, 12 playable and 3 in the swap pool; the first launch
        // copies them into the database.
        assertEquals(12, DatabaseHelper.getInstance(context).getLevels().size());

        // The database survives the second launch within this test, so a second copy would push
        // the count past 12.
        launch();
        assertEquals(12, DatabaseHelper.getInstance(context).getLevels().size());
        assertEquals(3, DatabaseHelper.getInstance(context).getSwapLevels().size());
    }

    @Test
    public void instructionsShowOnTheFirstStartOnlyAndFromTheMenu() {
        MainActivity main = launch().get();
        // The first start opens the instructions on its own, without a click.
        assertTrue(dialog() instanceof InstructionsDialog);
        click(dialog().findViewById(R.id.okBtn));
        assertFalse(dialog().isShowing());

        // dialog() still returns the dismissed dialog, because this launch shows none, so
        // isShowing stays false.
        launch();
        assertFalse(dialog().isShowing());

        // The menu button shows the instructions even after the first start.
        click(main, R.id.instructionsBtn);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void playPreferencesAndExit() {
        MainActivity main = launch().get();
        click(main, R.id.playBtn);
        next(main, LevelsActivity.class);
        click(main, R.id.preferencesBtn);
        next(main, PrefActivity.class);
        click(main, R.id.exitBtn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void leaderboardAsksToSignInThenSubmitsTheTotalAndOpens() {
        MainActivity main = launch().get();
        // A level is scored first, so the total submitted later is 970 rather than 0.
        scoreLevel(1, 970);

        click(main, R.id.leaderboardBtn);
        // Cancelling the sign-in prompt closes it and starts nothing.
        click(dialog().findViewById(R.id.cancelBtn));
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.leaderboardBtn);
        click(dialog().findViewById(R.id.okButton));
        Intent signIn = shadowOf(main).getNextStartedActivity();
        // A cancelled sign-in result produces a failure toast and no leaderboard.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("Sign In Failed", ShadowToast.getTextOfLatestToast());

        click(main, R.id.leaderboardBtn);
        click(dialog().findViewById(R.id.okButton));
        signIn = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        // Idling lets the score submission and the opening of the leaderboard run after the
        // successful sign-in result.
        idle();
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.getAction());
        // The submitted score equals the stored total, which is the single best score of 970.
        assertEquals(970L, board.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));

        // Signed in: the leaderboard opens at once.
        click(main, R.id.leaderboardBtn);
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void moreOpensTheStorePageFallingBackToTheWeb() {
        MainActivity main = launch().get();
        click(main, R.id.moreBtn);
        // With no resolution checks, the first attempt starts the store URI directly.
        assertEquals("market://developer?id=Example+Games", shadowOf(main).getNextStartedActivity().getDataString());

        ComponentName browser = new ComponentName("org.example.browser", "Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        // From here, startActivity throws for any intent that no registered activity resolves.
        // Only the https browser is registered, so the market URI fails and the menu falls back to
        // the web address.
        shadowOf(main.getApplication()).checkActivities(true);
        click(main, R.id.moreBtn);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Games",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
