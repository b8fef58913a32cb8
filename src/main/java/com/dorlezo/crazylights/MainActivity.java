/*
 * Runs the main menu. On creation it fills the level database from assets when it has no levels.
 * It shows the instructions dialog automatically once, clearing a preference flag so later
 * launches skip it, and initializes ads when enabled. Every resume recolors the menu texts,
 * shadows and background from stored preferences. The leaderboard path goes from showLeaderboard
 * either to a sign-in dialog, a sign-in activity and onActivityResult, or straight to onConnected
 * when an account is cached; onConnected submits the stored score and opens the leaderboard
 * screen.
 */
package com.dorlezo.crazylights;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorlezo.crazylights.levels.DatabaseHelper;
import com.dorlezo.crazylights.levels.LevelsActivity;
import com.dorlezo.crazylights.preferences.PrefActivity;
import com.dorlezo.crazylights.preferences.PrefUtils;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Application context, used for preferences, resources and the database; dialogs are built
     * with the activity itself because they need a window.
     */
    private Context mContext;

    private RelativeLayout mRootLayout;

    private TextView mAppNameText;
    private TextView mNewGameText;
    private TextView mPreferencesText;
    private TextView mInstrText;
    private TextView mLeadText;
    private TextView mMoreText;
    private TextView mExitText;

    private RelativeLayout mPlayBtn;
    private RelativeLayout mPrefBtn;
    private RelativeLayout mInstrBtn;
    private RelativeLayout mLeadBtn;
    private RelativeLayout mPremiumBtn;
    private RelativeLayout mExitBtn;

    /**
     * Built once in onCreate and reused both for the first-run display and for the instructions
     * menu item.
     */
    InstructionsDialog mInstrDialog;

    /**
     * Created lazily by showSignInDialog and reused on later calls.
     */
    AlertDialog mSignInDialog;

    /**
     * Rebuilt on each leaderboard request and again when the sign-in button is tapped.
     */
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Set from the cached account or from the sign-in result; null means nobody is signed in.
     */
    private GoogleSignInAccount mSignedInAccount = null;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = getApplicationContext();

        mRootLayout = findViewById(R.id.rootLayout);

        mAppNameText = findViewById(R.id.appNameTxt);
        mNewGameText = findViewById(R.id.playTxt);
        mPreferencesText = findViewById(R.id.preferencesTxt);
        mInstrText = findViewById(R.id.instructionTxt);
        mLeadText = findViewById(R.id.leaderboardTxt);
        mMoreText = findViewById(R.id.moreTxt);
        mExitText = findViewById(R.id.exitTxt);

        // Levels are seeded from assets only when getLevels reports none, so existing rows are not
        // added a second time on later launches.
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(mContext);
        if (dbHelper.getLevels() == null || dbHelper.getLevels().size() == 0)
            dbHelper.addLevels(DatabaseHelper.getLevelsFromAssets(getApplicationContext()));

        mInstrDialog = new InstructionsDialog(this);

        // The flag is cleared right after showing, so the dialog opens by itself only once;
        // afterwards it opens only from the menu.
        if (PrefUtils.getInstructions(mContext)) {
            mInstrDialog.show();
            PrefUtils.setInstructions(mContext, false);
        }

        // ADS_ENABLED is a non-final static, so its value is read at this point.
        if (Utils.ADS_ENABLED)
            // Initialize ads
            MobileAds.initialize(this, Utils.ADS_APP_ID);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on every resume rather than once in onCreate, so changes made in PrefActivity show
        // up on return.
        updateUI();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by clicked view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.playBtn:
                newGame();
                break;
            case R.id.preferencesBtn:
                preferences();
                break;
            case R.id.instructionsBtn:
                mInstrDialog.show();
                break;
            case R.id.leaderboardBtn:
                showLeaderboard();
                break;
            case R.id.moreBtn:
                openPlayStore();
                break;
            case R.id.exitBtn:
                finish();
                break;
        }
    }

    private void updateUI() {
        // The light preference holds a color resource id, which is resolved here;
        // getShadowForColor maps that id to its shadow id, so light_blue gives light_blue_shadow,
        // and any id it doesn't list gets the red shadow.
        int color = ContextCompat.getColor(mContext, PrefUtils.getLight(mContext));
        int shadowColor = ContextCompat.getColor(mContext, Utils.getShadowForColor(PrefUtils.getLight(mContext)));

        mAppNameText.setTextColor(color);
        mNewGameText.setTextColor(color);
        mPreferencesText.setTextColor(color);
        mInstrText.setTextColor(color);
        mLeadText.setTextColor(color);
        mMoreText.setTextColor(color);
        mExitText.setTextColor(color);

        // Each view keeps its existing shadow radius and offsets; only the shadow color changes.
        mAppNameText.setShadowLayer(mAppNameText.getShadowRadius(), mAppNameText.getShadowDx(), mAppNameText.getShadowDy(), shadowColor);
        mNewGameText.setShadowLayer(mNewGameText.getShadowRadius(), mNewGameText.getShadowDx(), mNewGameText.getShadowDy(), shadowColor);
        mPreferencesText.setShadowLayer(mPreferencesText.getShadowRadius(), mPreferencesText.getShadowDx(), mPreferencesText.getShadowDy(), shadowColor);
        mInstrText.setShadowLayer(mInstrText.getShadowRadius(), mInstrText.getShadowDx(), mInstrText.getShadowDy(), shadowColor);
        mLeadText.setShadowLayer(mLeadText.getShadowRadius(), mLeadText.getShadowDx(), mLeadText.getShadowDy(), shadowColor);
        mMoreText.setShadowLayer(mMoreText.getShadowRadius(), mMoreText.getShadowDx(), mMoreText.getShadowDy(), shadowColor);
        mExitText.setShadowLayer(mExitText.getShadowRadius(), mExitText.getShadowDx(), mExitText.getShadowDy(), shadowColor);

        mRootLayout.setBackground(ContextCompat.getDrawable(mContext, PrefUtils.getBackground(mContext)));
    }

    private void newGame() {
        Intent intent = new Intent(this, LevelsActivity.class);
        // Clears the current task when the levels screen starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void preferences() {
        startActivity(new Intent(this, PrefActivity.class));
    }

    private void showLeaderboard() {
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // Reads the cached account without any UI; a null result sends the user through the
        // sign-in dialog first.
        mSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (mSignedInAccount == null)
            showSignInDialog();
        else
            onConnected(mSignedInAccount);
    }

    private void showSignInDialog() {
        // The view, listeners and transparent window background are set up on the first call only;
        // later calls just show the same instance again.
        if (mSignInDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.signin_dialog, null);
            builder.setView(dialogView);
            mSignInDialog = builder.create();
            mSignInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView title = dialogView.findViewById(R.id.dialogTitle);
            TextView okButton = dialogView.findViewById(R.id.okButton);
            TextView cancelButton = dialogView.findViewById(R.id.cancelBtn);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sign-in result comes back to onActivityResult under RC_SIGN_IN; the
                    // dialog is dismissed right after launching it.
                    mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                    startActivityForResult(mGoogleSignInClient.getSignInIntent(), Utils.RC_SIGN_IN);
                    mSignInDialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSignInDialog.dismiss();
                }
            });
        }
        mSignInDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in request is handled; other request codes, such as the leaderboard's,
        // pass through without action.
        if (requestCode == Utils.RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in did not succeed, which shows a short
                // toast instead of opening the leaderboard.
                mSignedInAccount = task.getResult(ApiException.class);
                onConnected(mSignedInAccount);
            } catch (ApiException apiException) {
                Toast.makeText(this, "Sign In Failed", Toast.LENGTH_SHORT).show();
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onConnected(GoogleSignInAccount account) {
        // The leaderboard opens only after the current player loads successfully; no failure
        // listener is attached, so a failed load shows nothing.
        PlayersClient playersClient = Games.getPlayersClient(this, account);
        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                // The stored score is sent before the leaderboard opens, so the board can include
                // it.
                submitScore(PrefUtils.getScore(mContext));

                // Uses the account cached by Google Sign-In, not the account passed in.
                Games.getLeaderboardsClient(MainActivity.this, GoogleSignIn.getLastSignedInAccount(MainActivity.this))
                        .getLeaderboardIntent(getString(R.string.leaderboard_id))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, Utils.RC_LEADERBOARD_UI);
                            }
                        });
            }
        });
    }

    private void submitScore(int score) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
        // Submission is skipped when no account is cached.
        if (acc != null)
            Games.getLeaderboardsClient(this, acc).submitScore(getString(R.string.leaderboard_id), PrefUtils.getScore(mContext));
    }

    private void openPlayStore() {
        try {
            // The market scheme is handled by the Play Store app; when no app can handle it, the
            // catch opens the same store path as a web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + Utils.PLAY_STORE_ID_DEV)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + Utils.PLAY_STORE_ID_DEV)));
        }
    }
}
