// Stand-in for the sign-in service, which is not served here. Nothing answers the sign-in Intent:
// the result Intent signs a player in when it carries EXTRA_DISPLAY_NAME. The signed-in account is
// kept in the app's own SharedPreferences, so a fresh install starts signed out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The sign-in result's extra that names the signed-in player. */
    public static final String EXTRA_DISPLAY_NAME = "display_name";

    private static final String KEY_ACCOUNT = "account";

    /** Set by getClient, which the app calls before it starts a sign-in. */
    private static Context sContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        sContext = activity.getApplicationContext();
        return new GoogleSignInClient(sContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = accounts(context).getString(KEY_ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_DISPLAY_NAME);
        if (name == null || sContext == null)
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        accounts(sContext).edit().putString(KEY_ACCOUNT, name).apply();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
