package com.dorlezo.crazylights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlezo.crazylights.game.GameActivity;
import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.Level;
import com.dorlezo.crazylights.levels.LevelsActivity;
import com.dorlezo.crazylights.preferences.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/** Starts the app as its users do and walks it by clicks, with a new database for every test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context;

    @Before
    public void newApp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void dropDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null)
            ((DatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Stores a best score for a level and recomputes the total, as a won game does. */
    protected void scoreLevel(int id, int score) {
        Level level = DatabaseHelper.getInstance(context).getLevel(id);
        level.setScore(score);
        DatabaseHelper.getInstance(context).updateLevel(level);
        PrefUtils.updateScore(context);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view of a RecyclerView's item, once laid out. */
    protected static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the activity that the given one asked for, checking that it is of the given type. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    /** Main menu, then Play: the levels screen as the user opens it. */
    protected static ActivityController<LevelsActivity> openLevels() {
        MainActivity main = launch().get();
        click(main, R.id.playBtn);
        return next(main, LevelsActivity.class);
    }

    /** The levels screen, then the level's cell: the game as the user opens it. */
    protected static GameActivity openLevel(int id) {
        LevelsActivity levels = openLevels().get();
        click(item(levels, R.id.levelsGrid, id - 1));
        return next(levels, GameActivity.class).get();
    }
}
