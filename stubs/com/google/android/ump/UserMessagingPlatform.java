/*
 * Stand-in for the UMP SDK's UserMessagingPlatform (com.google.android.ump:user-messaging-platform),
 * which asks Google's servers whether the user must be asked for consent. Offline, no consent is
 * required: the status is UNKNOWN until a consent info update, which succeeds with NOT_REQUIRED and
 * no form available; reset makes it UNKNOWN again; loading a form fails, as there is none. The
 * consent information is kept per app start (in the FirebaseApp stand-in). Callbacks run on the
 * main thread after the call returns.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return FirebaseApp.getInstance().getComponent(LocalConsentInformation.class,
                app -> new LocalConsentInformation());
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> onFailure.onConsentFormLoadFailure(
                new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form can be built.")));
    }

    private static final class LocalConsentInformation implements ConsentInformation {
        private int status = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public int getConsentType() {
            return 0;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            // The activity, the request parameters and the failure listener are ignored, so a
            // debug geography set in the parameters does not make consent required here, unlike in
            // the SDK, where the status comes from the server's answer and the failure listener
            // can be called.
            status = ConsentStatus.NOT_REQUIRED;
            new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
        }
    }
}
