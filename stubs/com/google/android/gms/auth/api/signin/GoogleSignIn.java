/*
 * Stand-in for GoogleSignIn of Google Sign-In (Google Play services), which this host lacks. The
 * signed-in account is kept in the app's preferences until the client signs out. See
 * GoogleSignInClient for where the sign-in result comes from.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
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

    private static final String STORE_NAME = "com.google.android.gms.signin";
    private static final String ACCOUNT_NAME_KEY = "accountName";
    private static final String ACCOUNT_TYPE_KEY = "accountType";
    private static final String ID_TOKEN_KEY = "idToken";

    /**
     * The application of the last client made. A sign-in result is stored there, as the sign-in
     * intent that produced it came from that client.
     */
    private static Context applicationContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        applicationContext = activity.getApplicationContext();
        return new GoogleSignInClient(applicationContext, options);
    }

    /**
     * The account that signed in last, or null when none has or it signed out.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String name = store.getString(ACCOUNT_NAME_KEY, null);
        if (name == null) {
            return null;
        }
        Account account = new Account(name, store.getString(ACCOUNT_TYPE_KEY, null));
        return new GoogleSignInAccount(account, store.getString(ID_TOKEN_KEY, null));
    }

    /**
     * Reads the result of the sign-in intent. It fails with an ApiException when the result
     * carries no account (none on the device, or no result data); otherwise the account is
     * stored as the signed-in one.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Account account = data == null ? null
                : (Account) data.getParcelableExtra(GoogleSignInClient.EXTRA_ACCOUNT);
        if (account == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "No Google account signed in.")));
        }
        String idToken = data.getStringExtra(GoogleSignInClient.EXTRA_ID_TOKEN);
        store(applicationContext).edit()
                .putString(ACCOUNT_NAME_KEY, account.name)
                .putString(ACCOUNT_TYPE_KEY, account.type)
                .putString(ID_TOKEN_KEY, idToken)
                .commit();
        return Tasks.forResult(new GoogleSignInAccount(account, idToken));
    }

    static void clearSignedInAccount(Context context) {
        store(context).edit().clear().commit();
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }
}
