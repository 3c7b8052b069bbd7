/*
 * Stand-in for Firebase Auth's UserInfo (com.google.firebase:firebase-auth): a user's identity at
 * one provider ("firebase" itself, or e.g. "google.com").
 */
package com.google.firebase.auth;

/**
 * Only the uid and the provider id are declared, while the SDK's interface also gives the name,
 * e-mail, photo and phone number.
 */
public interface UserInfo {

    String getUid();

    String getProviderId();
}
