/*
 * Stand-in for GoogleSignInClient of Google Sign-In (Google Play services), which this host lacks.
 * The host has no account picker screen, so the sign-in intent itself carries the answer that
 * screen would give: the device's first Google account (AccountManager, type "com.google") and,
 * when the options ask for one, an ID token naming it. With no such account it carries nothing,
 * and reading the result fails. The caller starts the intent for result and hands the returned
 * data to GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.EXTRA_ACCOUNT";
    static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.EXTRA_ID_TOKEN";
    static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            intent.putExtra(EXTRA_ACCOUNT, accounts[0]);
            if (options.serverClientId != null) {
                intent.putExtra(EXTRA_ID_TOKEN, idToken(accounts[0]));
            }
        }
        return intent;
    }

    /**
     * Forgets the signed-in account.
     */
    public Task<Void> signOut() {
        GoogleSignIn.clearSignedInAccount(context);
        return Tasks.forResult(null);
    }

    /**
     * An unsigned token in JSON: the audience (the server client ID), the account's name, and
     * its e-mail when the options ask for it. A Google account's name is its e-mail address.
     */
    private String idToken(Account account) {
        JsonObject token = new JsonObject();
        token.addProperty("aud", options.serverClientId);
        token.addProperty("name", account.name);
        if (options.emailRequested) {
            token.addProperty("email", account.name);
        }
        return token.toString();
    }
}
