/*
 * Stand-in for UserRecoverableAuthIOException of the Google API client for Android, which this
 * host lacks: an authorisation failure the user can fix through the intent it carries.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

    private final Intent intent;

    public UserRecoverableAuthIOException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /**
     * The intent to start so the user can fix the failure.
     */
    public Intent getIntent() {
        return intent;
    }
}
