/*
 * Stand-in for AuthCredential of Firebase Authentication, which this host lacks: the Google ID
 * token a Firebase sign-in is made with.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
