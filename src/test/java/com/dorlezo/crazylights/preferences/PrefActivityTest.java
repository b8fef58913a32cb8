/*
 * Opens the preferences screen from the main menu and checks that each choice is stored through
 * PrefUtils, shown on the screen and followed by screens opened afterwards. The choices are sound,
 * light colour, background theme and sign-in. The menu activity is kept in a field, so a test can
 * go on clicking its buttons after the preferences screen is open.
 */
package com.dorlezo.crazylights.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlezo.crazylights.AppTestBase;
import com.dorlezo.crazylights.MainActivity;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.game.GameActivity;
import com.dorlezo.crazylights.levels.LevelsActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

public class PrefActivityTest extends AppTestBase {

    /**
     * Set by openPreferences and reused by the banner test to open the levels screen.
     */
    private MainActivity main;

    private ActivityController<PrefActivity> openPreferences() {
        main = launch().get();
        click(main, R.id.preferencesBtn);
        return next(main, PrefActivity.class);
    }

    /**
     * Taps the centre cell, then reads the game's private mAdapter and that adapter's mPlayer by
     * reflection, using the adapter field's declared type to find mPlayer. The result is null when
     * no player was created.
     */
    private static MediaPlayer playerAfterATap(GameActivity game) throws Exception {
        click(item(game, R.id.colorGrid, 12));
        Field adapter = GameActivity.class.getDeclaredField("mAdapter");
        Field player = adapter.getType().getDeclaredField("mPlayer");
        adapter.setAccessible(true);
        player.setAccessible(true);
        return (MediaPlayer) player.get(adapter.get(game));
    }

    @Test
    public void soundChoiceIsSavedShownAndFollowedByTheGame() throws Exception {
        PrefActivity prefs = openPreferences().get();
        assertEquals(1f, prefs.findViewById(R.id.soundOnBtn).getAlpha(), 0);
        // Because AppTestBase supplies media info for any source, the player can reach STARTED.
        MediaPlayer player = playerAfterATap(openLevel(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        click(prefs, R.id.soundOffBtn);
        assertFalse(PrefUtils.getSound(context));
        // An unselected option is drawn at alpha 0.3 and the selected one at 1.
        assertEquals(0.3f, prefs.findViewById(R.id.soundOnBtn).getAlpha(), 0.001);
        assertEquals(1f, prefs.findViewById(R.id.soundOffBtn).getAlpha(), 0);
        assertNull(playerAfterATap(openLevel(1)));
    }

    @Test
    public void lightColourIsSavedAndEveryScreenFollowsIt() {
        PrefActivity prefs = openPreferences().get();
        click(prefs, R.id.light3);
        // light3 maps to the blue light colour.
        assertEquals(R.color.light_blue, PrefUtils.getLight(context));
        assertEquals(1f, prefs.findViewById(R.id.light3).getAlpha(), 0);
        assertEquals(0.3f, prefs.findViewById(R.id.light2).getAlpha(), 0.001);
        int blue = ContextCompat.getColor(context, R.color.light_blue);
        assertEquals(blue, ((TextView) prefs.findViewById(R.id.soundLabel)).getCurrentTextColor());

        // A new menu launch reads the stored colour for both the text and its shadow.
        TextView play = launch().get().findViewById(R.id.playTxt);
        assertEquals(blue, play.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(context, R.color.light_blue_shadow), play.getShadowColor());
        GameActivity game = openLevel(1);
        assertEquals(blue, ((TextView) game.findViewById(R.id.movesText)).getCurrentTextColor());
        View light = item(game, R.id.colorGrid, 0).findViewById(R.id.lightImage);
        // Game cells draw the light drawable that matches the chosen colour.
        assertEquals(R.drawable.light_blue, shadowOf(light.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backgroundThemesSitInOneRowAndATapSavesAndRepaintsAtOnce() {
        PrefActivity prefs = openPreferences().get();
        RecyclerView themes = prefs.findViewById(R.id.themeGrid);
        // Seven themes across seven columns put them all in one row.
        assertEquals(7, ((GridLayoutManager) themes.getLayoutManager()).getSpanCount());
        assertEquals(7, themes.getAdapter().getItemCount());
        // The theme at index 1 is checked by default.
        assertEquals(View.VISIBLE, item(prefs, R.id.themeGrid, 1).findViewById(R.id.checkImage).getVisibility());

        click(item(prefs, R.id.themeGrid, 0));
        assertEquals(R.drawable.stars_purple, PrefUtils.getBackground(context));
        assertEquals(View.VISIBLE, item(prefs, R.id.themeGrid, 0).findViewById(R.id.checkImage).getVisibility());
        assertEquals(View.INVISIBLE, item(prefs, R.id.themeGrid, 1).findViewById(R.id.checkImage).getVisibility());
        assertEquals(R.drawable.stars_purple,
                shadowOf(prefs.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
        GameActivity game = openLevel(1);
        assertEquals(R.drawable.stars_purple,
                shadowOf(game.findViewById(R.id.rootLayout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void signInShowsThePlayerAndSubmitsTheTotalAndSignOutForgetsIt() {
        ActivityController<PrefActivity> controller = openPreferences();
        PrefActivity prefs = controller.get();
        View screen = prefs.getWindow().getDecorView();
        assertEquals("Not signed in", text(screen, R.id.userText));
        assertEquals("Sign in", text(screen, R.id.signInOutBtn));

        click(prefs, R.id.signInOutBtn);
        Intent signIn = shadowOf(prefs).getNextStartedActivity();
        // Pausing before the result and resuming after it follows the real return from the sign-in
        // screen; idling lets sign-in finish.
        controller.pause();
        shadowOf(prefs).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        controller.resume();
        idle();
        assertEquals("Ann", text(screen, R.id.userText));
        assertEquals("Sign out", text(screen, R.id.signInOutBtn));
        // Signing in submits the total, which is recorded under the leaderboard id in that shared
        // preferences file.
        assertTrue(context.getSharedPreferences("leaderboards_stand_in", 0)
                .contains(context.getString(R.string.leaderboard_id)));

        click(prefs, R.id.signInOutBtn);
        assertEquals("Not signed in", text(screen, R.id.userText));
        assertEquals("Sign in", text(screen, R.id.signInOutBtn));
    }

    @Test
    public void backCloses() {
        PrefActivity prefs = openPreferences().get();
        click(prefs, R.id.backBtn);
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void levelsGameAndSettingsScreensCarryTheAdBanner() {
        PrefActivity prefs = openPreferences().get();
        // The menu activity from openPreferences is still usable here, so its Play button opens
        // the levels screen.
        click(main, R.id.playBtn);
        LevelsActivity levels = next(main, LevelsActivity.class).get();
        for (Activity screen : new Activity[] {prefs, levels, openLevel(1)})
            assertTrue(screen.findViewById(R.id.adBanner) instanceof AdView);
    }
}
