// Stand-in for the games service's leaderboards, which are not served here: the best score
// submitted to each leaderboard id is kept on the device, and the leaderboard Intent carries it.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private final SharedPreferences mScores;

    LeaderboardsClient(Context context) {
        mScores = context.getSharedPreferences("leaderboards_stand_in", Context.MODE_PRIVATE);
    }

    public void submitScore(String leaderboardId, long score) {
        if (!mScores.contains(leaderboardId) || score > mScores.getLong(leaderboardId, 0))
            mScores.edit().putLong(leaderboardId, score).apply();
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        if (mScores.contains(leaderboardId))
            intent.putExtra(EXTRA_SCORE, mScores.getLong(leaderboardId, 0));
        return Tasks.forResult(intent);
    }
}
