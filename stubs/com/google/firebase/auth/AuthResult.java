/*
 * Stand-in for Firebase Auth's AuthResult (com.google.firebase:firebase-auth): the outcome of a
 * successful sign-in.
 */
package com.google.firebase.auth;

/**
 * Only getUser is declared, while the SDK's interface also has getAdditionalUserInfo and
 * getCredential.
 */
public interface AuthResult {

    FirebaseUser getUser();
}
