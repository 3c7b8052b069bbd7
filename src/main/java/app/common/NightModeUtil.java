/*
 * Reports whether the context's current resource configuration is in night mode. It masks uiMode
 * with UI_MODE_NIGHT_MASK and compares the result with UI_MODE_NIGHT_YES. Missing resources or
 * configuration yield false, as does any value other than yes; values that are neither no nor
 * undefined are also logged at ASSERT level.
 */
package app.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public final class NightModeUtil {

    public static final boolean isNightMode(@NonNull final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Resources resources = context.getResources();
        Integer nightMode = null;
        Configuration configuration;
        Integer uiMode;
        if (resources != null && (configuration = resources.getConfiguration()) != null) {
            uiMode = configuration.uiMode;
        } else {
            uiMode = null;
        }
        if (uiMode != null) {
            // Example: uiMode 0x21 (night yes 0x20 combined with normal type 0x01) masked with
            // 0x30 gives 0x20, so the method returns true.
            nightMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
        }
        boolean isNight = false;
        if (nightMode == null || nightMode != Configuration.UI_MODE_NIGHT_YES) {
            // Only "no" (16) and "undefined" (0) are expected besides "yes" (32)
            if ((nightMode == null || nightMode != Configuration.UI_MODE_NIGHT_NO) && (nightMode == null || nightMode != Configuration.UI_MODE_NIGHT_UNDEFINED)) {
                // The mask can only produce 0, 16, 32 or 48, so this log fires for 48 or when
                // nightMode stayed null because the configuration was missing.
                AppLogger.wtf("Unexpected value of Nigh mode (" + nightMode + "), calculated from " + uiMode);
            }
        } else {
            isNight = true;
        }
        return isNight;
    }

}
