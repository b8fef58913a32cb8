/*
 * Runs one level of the lights puzzle: onCreate reads a level id from the launching intent, loads
 * that Level through DatabaseHelper and hands it to a GameAdapter, which draws the grid in a
 * RecyclerView. The adapter reports back through GameCallback, and the activity turns those events
 * into label text, stored best scores, a hint penalty, leaderboard submissions and interstitial
 * ads. onResume reapplies the stored background and light colors and prepares both ad types, so
 * showAd depends on onResume having run first. Button taps arrive through onClick, which forwards
 * grid actions to the adapter.
 */
package com.dorlezo.crazylights.game;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.dorlezo.crazylights.InstructionsDialog;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.Level;
import com.dorlezo.crazylights.preferences.PrefUtils;

public class GameActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application context, used for strings, colors and preferences; the adapter and the
     * instructions dialog get the activity itself instead.
     */
    private Context mContext;

    GameAdapter mAdapter;

    private RelativeLayout mRootLayout;
    private TextView mResetBtn;
    private TextView mShowHintsBtn;
    private TextView mExitBtn;
    private TextView mMovesText;
    private TextView mBestScoreText;
    private TextView mLevelText;
    private ImageView mInfoBtn;

    private InterstitialAd mInterstitial;
    private AdView mAdView;
    private InstructionsDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        mContext = getApplicationContext();

        mRootLayout = findViewById(R.id.rootLayout);
        mResetBtn = findViewById(R.id.resetBtn);
        mShowHintsBtn = findViewById(R.id.solutionBtn);
        mExitBtn = findViewById(R.id.exitBtn);
        mMovesText = findViewById(R.id.movesText);
        mBestScoreText = findViewById(R.id.bestScoreText);
        mLevelText = findViewById(R.id.levelText);
        mInfoBtn = findViewById(R.id.infoBtn);

        mMovesText.setText(String.format(mContext.getString(R.string.moves), 0));


        RecyclerView rv = findViewById(R.id.colorGrid);
        // The column count is Utils.NUM_COLUMNS, the same value GameAdapter uses to find a cell's
        // row and neighbors, so a tap toggles the cells that appear beside it.
        rv.setLayoutManager(new GridLayoutManager(this, Utils.NUM_COLUMNS));

        mDialog = new InstructionsDialog(this);

        if (getIntent() != null) {
            // Without a level extra the id defaults to 0, and the rest of onCreate assumes
            // getLevel returns a Level for whatever id arrives.
            final int levelToLoad = getIntent().getIntExtra(Utils.BUNDLE_KEY_LEVEL, 0);

            final Level level = DatabaseHelper.getInstance(getApplicationContext()).getLevel(levelToLoad);

            // The adapter gets the activity rather than mContext because it builds AlertDialogs,
            // which need an activity context to show.
            mAdapter = new GameAdapter(this, level);
            rv.setAdapter(mAdapter);

            mLevelText.setText(String.format(mContext.getString(R.string.level), level.getId()));
            mBestScoreText.setText(String.format(mContext.getString(R.string.best_score), level.getScore()));

            // Every callback captures the same level object, so a new best score is set on it
            // before it is written back with updateLevel.
            mAdapter.setCallback(new GameAdapter.GameCallback() {
                @Override
                public void onExit() {
                    GameActivity.this.finish();
                    // finish only queues the close, so showAd still runs afterwards and can
                    // display an interstitial that has loaded.
                    showAd();

                }

                @Override
                public void onGameFinished(int score, boolean reset) {
                    // Only a strictly higher score is saved; an equal or lower one leaves the
                    // database and preferences unchanged.
                    if (score > level.getScore()) {
                        level.setScore(score);
                        mBestScoreText.setText(String.format(mContext.getString(R.string.best_score), level.getScore()));
                        DatabaseHelper.getInstance(getApplicationContext()).updateLevel(level);
                        PrefUtils.updateScore(mContext);
                    }
                    if (!reset) {
                        GameActivity.this.finish();
                    } else {
                        mMovesText.setText(String.format(mContext.getString(R.string.moves), 0));
                    }
                    // Runs after every finish, improved or not, so the leaderboard receives the
                    // current stored total each time.
                    updateScore(PrefUtils.getScore(mContext));
                    showAd();
                }

                @Override
                public void onHintsEnabled() {
                    DatabaseHelper.getInstance(getApplicationContext()).swapLevel(level);

                    // The penalty applies only when the stored total is at least
                    // Utils.SOLUTION_PENALTY; below that the total and the best-score label stay
                    // as they are.
                    if (PrefUtils.getScore(mContext) >= Utils.SOLUTION_PENALTY) {
                        PrefUtils.addScorePenalty(mContext);
                        PrefUtils.updateScore(mContext);
                        mBestScoreText.setText(String.format(mContext.getString(R.string.best_score), 0));
                        updateScore(PrefUtils.getScore(mContext));
                    }
                }

                @Override
                public void onMovesChanged(int moves) {
                    mMovesText.setText(String.format(mContext.getString(R.string.moves), moves));
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so a background or light color changed in
        // the stored preferences shows when the player comes back.
        updateUI();
        setupAdBanner();
        initInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.releasePlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetBtn:
                mAdapter.resetGrid();
                mMovesText.setText(String.format(mContext.getString(R.string.moves), 0));
                break;

            case R.id.exitBtn:
                finish();
                break;

            case R.id.solutionBtn:
                mAdapter.showSolutionDialog();
                break;

            case R.id.infoBtn:
                mDialog.show();
                break;
        }
    }

    private void updateUI() {
        // Background and light color are resource ids read from PrefUtils; the shadow color is
        // derived from the light color through Utils.getShadowForColor.
        mRootLayout.setBackground(ContextCompat.getDrawable(mContext, (PrefUtils.getBackground(mContext))));

        int color = ContextCompat.getColor(mContext, (PrefUtils.getLight(mContext)));
        int shadow = ContextCompat.getColor(mContext, Utils.getShadowForColor(PrefUtils.getLight(mContext)));

        mResetBtn.setTextColor(color);
        // setShadowLayer takes all four values at once, so each view's current radius and offsets
        // are read back and passed unchanged, replacing only the shadow color.
        mResetBtn.setShadowLayer(mResetBtn.getShadowRadius(), mResetBtn.getShadowDx(), mResetBtn.getShadowDy(), shadow);

        mShowHintsBtn.setTextColor(color);
        mShowHintsBtn.setShadowLayer(mShowHintsBtn.getShadowRadius(), mShowHintsBtn.getShadowDx(), mShowHintsBtn.getShadowDy(), shadow);

        mMovesText.setTextColor(color);
        mMovesText.setShadowLayer(mMovesText.getShadowRadius(), mMovesText.getShadowDx(), mMovesText.getShadowDy(), shadow);

        mLevelText.setTextColor(color);
        mLevelText.setShadowLayer(mLevelText.getShadowRadius(), mLevelText.getShadowDx(), mLevelText.getShadowDy(), shadow);

        mBestScoreText.setTextColor(color);
        mBestScoreText.setShadowLayer(mBestScoreText.getShadowRadius(), mBestScoreText.getShadowDx(), mBestScoreText.getShadowDy(), shadow);
    }

    /**
     * While Utils.ADS_ENABLED is set, a fresh banner request is sent on every resume; all of its
     * listener hooks do nothing.
     */
    private void setupAdBanner() {
        if (!Utils.ADS_ENABLED) {
            return;

        }
        mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    private void initInterstitialAd() {
        if (!Utils.ADS_ENABLED) {
            return;

        }
        // The interstitial is built and its first request sent only once per activity instance,
        // while its listener is set again on each resume.
        if (mInterstitial == null) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next interstitial as soon as one is closed, so a later showAd can
                // find it ready.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called after onExit and after every finished game, but an ad appears only when one has
     * finished loading.
     */
    private void showAd() {
        if (!Utils.ADS_ENABLED) {
            return;
        }
        // showAd relies on initInterstitialAd having run in onResume when ads are on. If nothing
        // has loaded yet, no ad is shown.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }

    /**
     * Submits the total read from PrefUtils.getScore to the leaderboard named by
     * R.string.leaderboard_id; with no signed-in Google account nothing is sent.
     */
    private void updateScore(int score) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Games.getLeaderboardsClient(this, account).submitScore(getString(R.string.leaderboard_id), PrefUtils.getScore(mContext));
        }
    }

}
