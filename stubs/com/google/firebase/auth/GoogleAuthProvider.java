/*
 * Stand-in for GoogleAuthProvider of Firebase Authentication, which this host lacks. It wraps a
 * Google sign-in's ID token; the stand-in signs in with the ID token alone.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
