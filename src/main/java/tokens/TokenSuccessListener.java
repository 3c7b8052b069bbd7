/*
 * Success callback of an installation token request: it hands the token, together with
 * MainActivity's userId, to saveNotificationToken.
 */
package tokens;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.InstallationTokenResult;

import timber.log.Timber;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.messaging.WebCommunicationFirebaseInstanceIDService;

/**
 * Stores the installation token of this device under the signed-in user, so push messages can
 * reach it.
 */
public final class TokenSuccessListener implements OnSuccessListener<InstallationTokenResult> {
    public final MainActivity activity;

    public TokenSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(InstallationTokenResult result) {
        Timber.d("Installation token received");
        // userId is read when the token arrives, not when the listener is made, so a change of
        // user in between uses the newer id. The token itself is not logged.
        WebCommunicationFirebaseInstanceIDService.saveNotificationToken(activity.userId, result.getToken());
    }
}
