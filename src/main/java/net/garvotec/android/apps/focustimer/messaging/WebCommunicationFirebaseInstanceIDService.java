package net.garvotec.android.apps.focustimer.messaging;

import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.focustimer.core.PreferencesHelper;

import df.a_2;

import h5.k_2;

import net.garvotec.android.apps.focustimer.R;

import app.persistence.SaveFailureCallback;
import app.persistence.SaveSuccessCallback;

import q7.i_2;

import app.upload.TokenStoreTask;

import util2.Checks;
import util2.Strings;

import x6.d_2;
import x6.t_2;

public class WebCommunicationFirebaseInstanceIDService extends FirebaseMessagingService {

    public static void saveNotificationToken(final String uid, final String freshToken) {
        Checks.requireUserId("uid", uid);
        i_2 database = i_2.a();
        // URL-safe Base64 without padding and line breaks
        final String encodedToken = Base64.encodeToString(freshToken.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Tokens whose encoded form is longer than 767 bytes are rejected with an exception before
        // anything is written. Base64 without padding turns n bytes into ceil(4n/3) characters, so
        // a 576-byte token encodes to 768 characters and is refused.
        if (encodedToken.getBytes().length > 767) {
            throw new UnsupportedOperationException(
                    Strings.concat("encodedToken", "Node length is ").append(encodedToken.getBytes().length).toString()
            );
        }
        database.b("notificationTokensEncoded/" + uid)
                .l(encodedToken)
                .p(System.currentTimeMillis())
                .b(SaveSuccessCallback.INSTANCE)
                .c(SaveFailureCallback.INSTANCE);
    }

    @Override
    public void d(String s) {
        a_2.a("Refreshed token received");
        // The stored sign-in token is used to sign in first. The refreshed token s is handed only
        // to TokenStoreTask, together with the FirebaseAuth instance.
        final String signedInToken = PreferencesHelper.getStringPreferenceByKey(this, getString(R.string.preferences_key_sign_in_token));
        final t_2 authCredential = new t_2(signedInToken, null);
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final h5.i_2<d_2> authResultTask = firebaseAuth.c(authCredential);
        final TokenStoreTask listener = new TokenStoreTask(firebaseAuth, s);
        authResultTask.q(k_2.a, listener);
    }

}
