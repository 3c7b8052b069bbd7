/*
 * Builds PendingIntents that start a service, passing the caller's flags through and adding
 * FLAG_IMMUTABLE from API 23 on. The class only offers this static factory and cannot be
 * instantiated.
 */
package app.focustimer.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents that start a service. From Android 6 on they are immutable, as Android 12 and
 * later require a mutability flag.
 */
public final class PendingIntents {

    private PendingIntents() {
    }

    public static PendingIntent createServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The OR keeps any flags the caller passed, such as FLAG_UPDATE_CURRENT. Below API 23
            // the flags are used as given.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
