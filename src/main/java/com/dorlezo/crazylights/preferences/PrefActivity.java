/*
 * Shows the settings screen. It paints every label in the stored light color with a matching
 * shadow, marks the chosen sound option and light swatch, sets the chosen background, and offers
 * Google Play Games sign-in and sign-out. Each tap writes a preference through PrefUtils and then
 * calls updateUI, which re-reads the preferences, so the screen shows stored values rather than
 * local state. The theme grid is driven by ThemeAdapter, which saves the background itself and
 * calls back here to repaint the root layout. Sign-in state lives in mGoogleSignInClient and
 * mSignedInAccount and is refreshed on each onResume; a connected player's name is shown and the
 * stored score is sent to the leaderboard.
 */
package com.dorlezo.crazylights.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dorlezo.crazylights.R;
import com.dorlezo.crazylights.Utils;
import com.dorlezo.crazylights.game.SquareImageView;

public class PrefActivity extends Activity implements
		View.OnClickListener {

	private TextView mBackBtn;
	private TextView mUserLabel;
	private TextView mUserText;
	private TextView mSignBtn;
	private TextView mSoundLabel;
	private TextView mSoundOnText;
	private TextView mSoundOffText;
	private TextView mBackgroundLabel;
	private TextView mLightLabel;
	private SquareImageView mLight1;
	private SquareImageView mLight2;
	private SquareImageView mLight3;
	private AdView mAdView;
	private RelativeLayout mRootLayout;

	/**
	 * Application context, used for preference reads, string lookups and drawables; activity-bound
	 * calls such as sign-in, Games clients and the grid's layout manager use this activity
	 * instead.
	 */
	private Context mContext;

	/**
	 * Both stay null until onResume runs; signOut dereferences mGoogleSignInClient, and onClick
	 * picks sign-in or sign-out by whether mSignedInAccount is null.
	 */
	private GoogleSignInClient mGoogleSignInClient = null;
	private GoogleSignInAccount mSignedInAccount = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prefs);
		mRootLayout = findViewById(R.id.rootLayout);
		mContext = getApplicationContext();

		mBackBtn = findViewById(R.id.backBtn);
		mUserLabel = findViewById(R.id.userLabel);
		mUserText = findViewById(R.id.userText);
		mSignBtn = findViewById(R.id.signInOutBtn);
		mSoundLabel = findViewById(R.id.soundLabel);
		mSoundOnText = findViewById(R.id.soundOnBtn);
		mSoundOffText = findViewById(R.id.soundOffBtn);
		mBackgroundLabel = findViewById(R.id.backgroundLabel);
		mLightLabel = findViewById(R.id.lightLabel);
		mLight1 = findViewById(R.id.light1);
		mLight2 = findViewById(R.id.light2);
		mLight3 = findViewById(R.id.light3);


		mBackBtn.setOnClickListener(this);
		mSignBtn.setOnClickListener(this);
		mSoundOnText.setOnClickListener(this);
		mSoundOffText.setOnClickListener(this);
		mLight1.setOnClickListener(this);
		mLight2.setOnClickListener(this);
		mLight3.setOnClickListener(this);

		RecyclerView recyclerView = findViewById(R.id.themeGrid);
		// The callback runs after the adapter has already stored the new background, so re-reading
		// it here yields the just-picked drawable.
		mAdapter = new ThemeAdapter(mContext , new ThemeAdapter.ThemeCallback() {
			@Override
			public void onThemeChanged() {
				mRootLayout.setBackground(ContextCompat.getDrawable(mContext,
					PrefUtils.getBackground(mContext)));
			}
		});
		// The span count equals the number of themes, so all seven items sit side by side in a
		// single row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this , mAdapter.getItemCount());
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(mAdapter);
	}

	ThemeAdapter mAdapter;
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so colors and selections match stored preferences, including ones
		// changed elsewhere while this screen was paused.
		updateUI();

		setupAdBanner();


		// The client is rebuilt on each resume; signOut and signInSilently use this instance.
		mGoogleSignInClient = GoogleSignIn.getClient(this , GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		mSignedInAccount = GoogleSignIn.getLastSignedInAccount(this);

		// A null last account means there is no cached sign-in. Otherwise the player lookup is
		// asynchronous, and the labels change only when it succeeds.
		if(mSignedInAccount == null ) {
			//Not Signed In
			mUserText.setText(mContext.getString(R.string.not_signed_in));
			mSignBtn.setText(mContext.getString(R.string.sign_in));
		} else {
			onConnected(mSignedInAccount);
		}
	}

	/**
	 * Reads the light color resource and derives its shadow color through Utils.getShadowForColor.
	 * It applies both to each label and keeps each view's own shadow radius and offsets, so only
	 * the shadow color changes.
	 */
	private void updateUI () {
		int normalColor = ContextCompat.getColor(mContext, PrefUtils.getLight(mContext));
		int shadowColor = ContextCompat.getColor(mContext, Utils.getShadowForColor(PrefUtils.getLight
			(mContext)));
		mUserLabel.setTextColor(normalColor);
		mUserLabel.setShadowLayer(mUserLabel.getShadowRadius(), mUserLabel.getShadowDx(), mUserLabel
			.getShadowDy(), shadowColor);

		mSignBtn.setTextColor(normalColor);
		mSignBtn.setShadowLayer(mSignBtn.getShadowRadius(), mSignBtn.getShadowDx(), mSignBtn
			.getShadowDy(), shadowColor);

		boolean soundOn = PrefUtils.getSound(mContext);
		mSoundLabel.setTextColor(normalColor);
		mSoundLabel.setShadowLayer(mSoundLabel.getShadowRadius(), mSoundLabel.getShadowDx(),
			mSoundLabel.getShadowDy(), shadowColor);

		mSoundOnText.setTextColor(normalColor);
		mSoundOnText.setShadowLayer(mSoundOnText.getShadowRadius(), mSoundOnText.getShadowDx(),
			mSoundOnText.getShadowDy(), shadowColor);

		mSoundOffText.setTextColor(normalColor);
		mSoundOffText.setShadowLayer(mSoundOffText.getShadowRadius(), mSoundOffText.getShadowDx(),
			mSoundOffText.getShadowDy(), shadowColor);

		// The unselected sound option is dimmed to 30% opacity and the selected one is shown fully
		// opaque.
		if(soundOn) {
			mSoundOffText.setAlpha(0.3f);
			mSoundOnText.setAlpha(1f);
		} else {
			mSoundOnText.setAlpha(0.3f);
			mSoundOffText.setAlpha(1f);
		}

		mRootLayout.setBackground(ContextCompat.
			getDrawable(mContext, PrefUtils.getBackground(mContext)));

		mBackgroundLabel.setTextColor(normalColor);
		mBackgroundLabel.setShadowLayer(mBackgroundLabel.getShadowRadius(), mBackgroundLabel
			.getShadowDx(), mBackgroundLabel.getShadowDy(), shadowColor);

		mLightLabel.setTextColor(normalColor);
		mLightLabel.setShadowLayer(mLightLabel.getShadowRadius(), mLightLabel.getShadowDx(),
			mLightLabel.getShadowDy(), shadowColor);

		// Swatch order is light1 yellow, light2 red, light3 blue, matching onClick. With no stored
		// value the default red brightens only light2. A value matching none of the three cases
		// leaves the alphas unchanged.
		int lightColor = PrefUtils.getLight(mContext);
		switch (lightColor) {
			case R.color.light_blue:
				mLight1.setAlpha(0.3f);
				mLight2.setAlpha(0.3f);
				mLight3.setAlpha(1f);
				break;
			case R.color.light_red:
				mLight1.setAlpha(0.3f);
				mLight2.setAlpha(1f);
				mLight3.setAlpha(0.3f);
				break;
			case R.color.light_yellow:
				mLight1.setAlpha(1f);
				mLight2.setAlpha(0.3f);
				mLight3.setAlpha(0.3f);
				break;
		}

	}


	@Override
	public void onClick(View v) {
		// Each branch only writes a preference or starts a sign-in change; the shared updateUI
		// call after the switch repaints from the new values. finish() only requests closing, so
		// updateUI still runs for the back button.
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.light1:
				PrefUtils.setLight(mContext, R.color.light_yellow);
				break;
			case R.id.light2:
				PrefUtils.setLight(mContext, R.color.light_red);
				break;
			case R.id.light3:
				PrefUtils.setLight(mContext, R.color.light_blue);
				break;
			case R.id.signInOutBtn:
				// mSignedInAccount is filled by onResume from the last signed-in account and
				// cleared by a successful signOut.
				if(mSignedInAccount == null) {
					signIn();
				} else {
					signOut();
				}
				break;
			case R.id.soundOnBtn:
				PrefUtils.setSound(mContext, true);
				break;
			case R.id.soundOffBtn:
				PrefUtils.setSound(mContext, false);
				break;

		}
		updateUI();
	}


	private void setupAdBanner() {
		// With ads disabled the method returns before looking up the banner, so mAdView stays
		// null.
		if(!Utils.ADS_ENABLED) return;
		mAdView = findViewById(R.id.adBanner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLeftApplication() {

			}
		});
	}




	private void signIn() {
		// A fresh client with the games sign-in options is created before each attempt, replacing
		// the one built in onResume.
		mGoogleSignInClient = GoogleSignIn.getClient(this ,
			GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// RC_SIGN_IN must match the check in onActivityResult.
		startActivityForResult(signInIntent, Utils.RC_SIGN_IN);
	}

	public void signOut() {
		// Passing the activity ties the listener to its lifecycle. The labels and mSignedInAccount
		// are reset only when sign-out succeeds; on failure the screen keeps showing the signed-in
		// state.
		mGoogleSignInClient.signOut().addOnCompleteListener(this,
			new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						mUserText.setText(mContext.getString(R.string.not_signed_in));
						mSignBtn.setText(mContext.getString(R.string.sign_in));
						mSignedInAccount = null;
					}
				}
			});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the sign-in request code is handled. getResult throws ApiException when sign-in
		// failed or was cancelled; that case is caught with no action, so the labels stay as they
		// were.
		if (requestCode == Utils.RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} catch (ApiException apiException) {
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	/**
	 * Looks up the current Play Games player for the account. On success it shows the display
	 * name, switches the button to sign out and submits the stored score. A failed lookup changes
	 * nothing.
	 */
	private void onConnected(GoogleSignInAccount googleSignInAccount) {

		Games.getPlayersClient(this, googleSignInAccount)
			.getCurrentPlayer()
			.addOnSuccessListener(new OnSuccessListener<Player>() {
				@Override
				public void onSuccess(Player player) {
					String displayName = player.getDisplayName();
					mUserText.setText(displayName);
					mSignBtn.setText(mContext.getString(R.string.sign_out));
					submitScore(PrefUtils.getScore(mContext));
				}
			});
	}

	/**
	 * Fetches the last signed-in account again. It submits the score stored in preferences to the
	 * leaderboard named by R.string.leaderboard_id; with no account nothing is sent.
	 */
	private void submitScore(int score) {
		GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

		if(googleSignInAccount != null ) {
			Games.getLeaderboardsClient(this, googleSignInAccount)
				.submitScore(getString(R.string.leaderboard_id), PrefUtils.getScore(mContext));
		}
	}


	/**
	 * Tries sign-in without UI, using the client built in onResume, so it needs onResume to have
	 * run first. Only a successful result reaches onConnected.
	 */
	public void signInSilently() {
		mGoogleSignInClient.silentSignIn().addOnCompleteListener(this,
			new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
					if (task.isSuccessful()) {
						onConnected(task.getResult());
					}
				}
			});
	}



}
