/*
 * Stand-in for GoogleAccountCredential of the Google API client for Android, which this host
 * lacks (it gets OAuth 2 tokens from Google Play services). It authorises each request for the
 * selected account with a bearer token that names the account and the scopes asked for. The
 * account must still be on the device (AccountManager); when it is not, the request fails with a
 * UserRecoverableAuthIOException whose intent lets the user choose a Google account.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private final Context context;
    private final String scope;
    private Account selectedAccount;

    private GoogleAccountCredential(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential(context, "oauth2:" + String.join(" ", scopes));
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        request.getHeaders().setAuthorization("Bearer " + getToken());
    }

    private String getToken() throws IOException {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        if (!Arrays.asList(accounts).contains(selectedAccount)) {
            throw new UserRecoverableAuthIOException("The account is not on this device.",
                    AccountManager.newChooseAccountIntent(selectedAccount, null,
                            new String[] {GOOGLE_ACCOUNT_TYPE}, null, null, null, null));
        }
        return selectedAccount.name + ";" + scope;
    }
}
