/*
 * Stand-in for FirebaseAuth of Firebase Authentication, which this host lacks. One instance per
 * process keeps the signed-in user in memory. A sign-in with a Google credential reads the
 * account's name from the stand-in ID token (JSON, see GoogleSignInClient) and fails when the
 * credential has no readable token.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in user, or null.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String name = accountName(credential.idToken);
        if (name == null) {
            return Tasks.forException(
                    new IllegalArgumentException("The supplied auth credential is malformed."));
        }
        currentUser = new FirebaseUser(name);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }

    private static String accountName(String idToken) {
        if (idToken == null) {
            return null;
        }
        try {
            JsonElement token = JsonParser.parseString(idToken);
            JsonElement name = token.isJsonObject() ? ((JsonObject) token).get("name") : null;
            return name == null ? null : name.getAsString();
        } catch (JsonParseException e) {
            return null;
        }
    }
}
