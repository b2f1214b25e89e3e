/*
 * Stand-in for AuthResult of Firebase Authentication, which this host lacks: the user a sign-in
 * produced.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
