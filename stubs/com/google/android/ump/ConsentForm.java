/*
 * Stand-in for the UMP SDK's ConsentForm (com.google.android.ump:user-messaging-platform): a loaded
 * consent form. The local UserMessagingPlatform never has one to load.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener onDismissed);
}
