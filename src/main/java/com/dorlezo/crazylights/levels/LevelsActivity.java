/*
 * Shows the stored levels as a three-column RecyclerView fed by DatabaseHelper.getLevels, so only
 * swap 0 rows appear. Each time the screen resumes, it re-reads that list, reapplies the theme
 * background and colours, shows the saved total score and submits that total to a leaderboard when
 * a Google account is signed in. The reset dialog zeroes the level scores in the database and the
 * saved total, then hands the reset list to the adapter. A banner ad is loaded on resume when
 * Utils.ADS_ENABLED is set.
 */
package com.dorlezo.crazylights.levels;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.preferences.PrefUtils;

import java.util.ArrayList;

public class LevelsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView     mTotalScoreText;
    private TextView     mResetBtn;
    private TextView     mBackBtn;
    private RelativeLayout mRootLayout;
    private Context      mContext;
    private AlertDialog         mResetDialog;

    private AdView mAdView;

    LevelsAdapter mAdapter;

    /**
     * Column count for the grid layout manager.
     */
    private int NUM_COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels);
        // The application context is used for preferences and resources, and for the shared
        // DatabaseHelper.
        mContext = getApplicationContext();
        mRootLayout     = findViewById(R.id.rootLayout);
        mTotalScoreText = findViewById(R.id.totalScoreText);
        mResetBtn       = findViewById(R.id.resetBtn);
        mBackBtn        = findViewById(R.id.backBtn);
        RecyclerView recyclerView = findViewById(R.id.levelsGrid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, NUM_COLUMNS));
        // The adapter is built once here. onResume then replaces its data, so the list is read
        // from the database again as soon as the screen first resumes.
        ArrayList<Level> levels = DatabaseHelper.getInstance(getApplicationContext()).getLevels();
        mAdapter = new LevelsAdapter(this, levels);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the reset and back buttons are ignored.
        switch (v.getId()) {
            case R.id.resetBtn:
                showResetDialog();
                break;
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that changes to the theme or total score made on other screens
        // show up when returning here.
        updateUI();
        ArrayList<Level> levels = DatabaseHelper.getInstance(getApplicationContext()).getLevels();
        mAdapter.setData(levels);
        setupAdBanner();
        // The leaderboard receives whatever total is stored in preferences at the time of this
        // resume.
        submitScore(PrefUtils.getScore(mContext));
    }

    private void updateUI() {
        mRootLayout.setBackground(ContextCompat.getDrawable(mContext, PrefUtils.getBackground(mContext)));

        final int color = ContextCompat.getColor(mContext, PrefUtils.getLight(mContext));
        // The shadow colour is derived from the selected light colour, so the text glow always
        // matches the text colour.
        final int shadow = ContextCompat.getColor(mContext, Utils.getShadowForColor(PrefUtils.getLight(mContext)));
        int totalScore = PrefUtils.getScore(mContext);
        mTotalScoreText.setText(String.format(mContext.getString(R.string.score), totalScore));
        mTotalScoreText.setTextColor(color);
        // Keeps the layout's shadow radius and offsets and replaces only the shadow colour.
        mTotalScoreText.setShadowLayer(mTotalScoreText.getShadowRadius(), mTotalScoreText.getShadowDx(), mTotalScoreText.getShadowDy(), shadow);
    }

    public void showResetDialog() {
        // The dialog is built on first use and then reused, so its listeners are attached only
        // once.
        if(mResetDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.reset_dialog, null);
            builder.setView(dialogLayout);
            mResetDialog = builder.create();
            Window window = mResetDialog.getWindow();
            // A transparent window background lets the inflated layout's own background and shape
            // show without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView okBtn = dialogLayout.findViewById(R.id.okButton);
            TextView cancelBtn = dialogLayout.findViewById(R.id.cancelBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
                    // Resets the database first, then gives the adapter the returned list, which
                    // already has every score at 0.
                    mAdapter.setData(dbHelper.resetLevels());
                    PrefUtils.resetScore(mContext);
                    // The total label is set to 0 directly, because updateUI is not called again
                    // until the next resume.
                    mTotalScoreText.setText(String.format(mContext.getString(R.string.score), 0));
                    mResetDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mResetDialog.dismiss();
                }
            });
        }
        mResetDialog.show();
    }

    private void setupAdBanner() {
        // With ads disabled, the banner view is never looked up or loaded.
        if (!Utils.ADS_ENABLED) return;

        mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Every callback is empty, so ad load results and failures are ignored.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    private void submitScore(int score) {
        // Returns null when no account is signed in, and the score submission is then skipped.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if(account != null) {
            Games.getLeaderboardsClient(this, account).submitScore(getString(R.string.leaderboard_id), PrefUtils.getScore(mContext));
        }
    }
}
