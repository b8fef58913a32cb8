// Stand-in for the Mobile Ads SDK, which is not served here: no ad service is ever reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to start: the stand-in never loads an ad. */
    public static void initialize(Context context, String applicationId) {
    }
}
