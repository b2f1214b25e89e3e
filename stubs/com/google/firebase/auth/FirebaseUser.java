/*
 * Stand-in for FirebaseUser of Firebase Authentication, which this host lacks: the signed-in user,
 * named after the Google account it signed in with.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String displayName;

    FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
