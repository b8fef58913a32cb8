/*
 * Static accessors over the app's default SharedPreferences for settings and score. Each getter
 * supplies its own default when a key is absent. Each setter writes one key with apply(), which
 * updates the in-memory values at once and saves to disk in the background. The score is never set
 * directly: updateScore rebuilds it from the level scores in DatabaseHelper minus the accumulated
 * penalty, which addScorePenalty grows and resetScore clears together with the score.
 */
package com.dorlezo.crazylights.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.Level;

public class PrefUtils {

	/**
	 * These strings are the stored key names; renaming one leaves earlier saved values unreadable
	 * under the new key.
	 */
	private static final String INSTRUCTIONS_KEY = "instructions";
	private static final String USER_KEY = "user";
	private static final String LIGHT_COLOR_KEY = "light";
	private static final String BACKGROUND_KEY = "background";
	private static final String SOUND_KEY = "sound";
	private static final String SCORE_KEY = "score";
	private static final String SCORE_PENALTY_KEY = "score_penalty";


	public static boolean getInstructions(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(INSTRUCTIONS_KEY, true);
	}

	public static void setInstructions(Context context, Boolean val) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(INSTRUCTIONS_KEY, val);
		editor.apply();
	}

	/**
	 * An unset user reads as an empty string.
	 */
	public static String getUser(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString(USER_KEY, "");
	}

	public static void setUser(Context context, String val) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(USER_KEY, val);
		editor.apply();
	}

	/**
	 * Stores a color resource id, not a color value. When unset it defaults to the red light,
	 * which PrefActivity maps to its second swatch.
	 */
	public static int getLight(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt(LIGHT_COLOR_KEY, R.color.light_red);
	}

	public static void setLight(Context context, int val) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(LIGHT_COLOR_KEY, val);
		editor.apply();
	}

	/**
	 * Also a resource id, here of a drawable. The default black_bricks is one of ThemeAdapter's
	 * entries, so its check mark shows on a fresh install.
	 */
	public static int getBackground(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt(BACKGROUND_KEY, R.drawable.black_bricks);
	}

	public static void setBackground(Context context, int val) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(BACKGROUND_KEY, val);
		editor.apply();
	}

	public static boolean getSound(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(SOUND_KEY, true);
	}

	public static void setSound(Context context, boolean val) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(SOUND_KEY, val);
		editor.apply();
	}

	public static int getScore(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt(SCORE_KEY, 0);
	}

	/**
	 * Clears the penalty along with the score, so a later updateScore starts from the plain level
	 * sum.
	 */
	public static void resetScore(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SCORE_KEY, 0);
		editor.putInt(SCORE_PENALTY_KEY, 0);
		editor.apply();
	}

	/**
	 * Recomputes the score rather than adding to it. For level scores 3, 5 and 2 with a stored
	 * penalty of 4, the saved score becomes 10 - 4 = 6. The result is negative when penalties
	 * exceed the sum, and with no levels it is just minus the penalty.
	 */
	public static void updateScore(Context context) {
		int newScore = 0;
		for(Level level : DatabaseHelper.getInstance(context).getLevels()) {
			newScore += level.getScore();
		}
		newScore -= getScorePenalty(context);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SCORE_KEY, newScore);
		editor.apply();
	}

	public static int getScorePenalty(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getInt(SCORE_PENALTY_KEY, 0);
	}

	/**
	 * Each call adds a fixed SOLUTION_PENALTY. The read and the write are separate steps, not one
	 * atomic operation.
	 */
	public static void addScorePenalty(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(SCORE_PENALTY_KEY, getScorePenalty(context) + Utils.SOLUTION_PENALTY);
		editor.apply();
	}
}
