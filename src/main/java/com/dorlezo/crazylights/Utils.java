package com.dorlezo.crazylights;

public class Utils {

    /** Maximum number of moves in a level */
    public static final int MAX_MOVES = 100;
    /** Number of columns in the grid */
    public static final int NUM_COLUMNS = 5;
    /** Penalty of getting solution */
    public static final int SOLUTION_PENALTY = 200;

    /** Bundle key for level object on intent*/
    public static final String BUNDLE_KEY_LEVEL = "key_level";

    /** Play Store id of developer */
    public static final String PLAY_STORE_ID_DEV = "developer?id=Example+Games";

    /** Request code for Google SignIn */
    public static final int RC_SIGN_IN = 9001;

    /** Request code for leaderboard UI */
    public static final int RC_LEADERBOARD_UI = 9004;

    /** Enable ads */
    public static boolean ADS_ENABLED = true;

    /** Ads app id */
    public static final String ADS_APP_ID = "YOUR_ADMOB_APP_ID";
    /** Interstitial ad id */
    public static final String ADS_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";


    /**
     * Maps a light color resource id to its shadow color resource id. Any unlisted id, red
     * included by its own case, gets the red shadow, so a new light color needs its own case here.
     */
    public static int getShadowForColor(int color) {
        switch (color) {
            case R.color.light_blue:
                return R.color.light_blue_shadow;
            case R.color.light_red:
                return R.color.light_red_shadow;
            case R.color.light_yellow:
                return R.color.light_yellow_shadow;
            default:
                return R.color.light_red_shadow;
        }
    }

}
