/*
 * Stand-in for GoogleSignInOptions of Google Sign-In (Google Play services), which this host
 * lacks. It records what a sign-in asks for: an ID token for a server client ID, and the e-mail.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Basic sign-in: the account alone, no ID token and no e-mail.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String serverClientId;
    final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {

        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        /**
         * Asks for an ID token whose audience is the given server client ID.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
