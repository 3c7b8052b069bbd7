/*
 * Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth): what a
 * provider's sign-in hands to FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

/**
 * Unlike the SDK's class, this one has no public getProvider or getSignInMethod.
 */
public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
