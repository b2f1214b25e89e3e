/*
 * Stand-in for GoogleSignInAccount of Google Sign-In (Google Play services), which this host
 * lacks: the device's Google account that signed in, and the ID token issued for it.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final Account account;
    private final String idToken;

    GoogleSignInAccount(Account account, String idToken) {
        this.account = account;
        this.idToken = idToken;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null unless the sign-in options asked for an ID token.
     */
    public String getIdToken() {
        return idToken;
    }
}
