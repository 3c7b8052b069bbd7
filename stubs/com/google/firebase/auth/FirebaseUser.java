/*
 * Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth): the signed-in
 * user, with the Firebase uid, the e-mail and name from the Google account, and the provider data
 * (the "firebase" entry with the Firebase uid, the "google.com" entry with the Google account id).
 */
package com.google.firebase.auth;

import java.util.Arrays;
import java.util.List;

/**
 * Only these accessors exist, while the SDK's user also has methods such as getIdToken, reload and
 * delete.
 */
public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String email;
    private final String displayName;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, String googleId, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerData = Arrays.asList(new ProviderEntry(uid, "firebase"),
                new ProviderEntry(googleId, GoogleAuthProvider.PROVIDER_ID));
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }

    private static final class ProviderEntry implements UserInfo {
        private final String uid;
        private final String providerId;

        ProviderEntry(String uid, String providerId) {
            this.uid = uid;
            this.providerId = providerId;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String toString() {
            return providerId + ":" + uid;
        }
    }
}
