/*
 * A collection of static helpers. They cover closing resources while keeping the primary
 * exception, finding the Firebase UID in provider data, naming numeric codes, MIME and XML
 * pull-parser checks, device, network and activity state checks, and locale resolution from
 * preferences. Also included are localized string lookup, widget refresh broadcasts and masking
 * strings for logs. getLocale falls back to the system default when getForcedLocale, which parses
 * the stored preference through LocaleParser, gives null. The toastsSuppressed flag, read by
 * isToastSuppressed, is the class's only static state.
 */
package app.util2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.LocaleParser;
import app.focustimer.core.PreferencesHelper;

import net.garvotec.android.apps.focustimer.R;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

public class CommonUtils {

    /**
     * Closes the resource. A failure while closing is added as suppressed to the given throwable,
     * or rethrown when there is none.
     */
    public static final void closeQuietly(Closeable closeable, Throwable throwable) {
        // A null closeable throws NullPointerException from close(). It is rethrown when no
        // throwable is given, and attached as suppressed otherwise. Passing the close error's own
        // throwable makes addSuppressed throw IllegalArgumentException, which the outer catch
        // rethrows.
        try {
            if (throwable == null) {
                closeable.close();
            } else {
                try {
                    closeable.close();
                } catch (Throwable closeError) {
                    throwable.addSuppressed(closeError);
                }
            }
        } catch (Throwable error) {
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw, so checked exceptions from close() escape without a throws
            // clause.
            throw sneakyThrow(error);
        }
    }

    public static String findFirebaseUid(@NonNull final FirebaseUser user) {
        final List<? extends UserInfo> userInfoList;

        userInfoList = user.getProviderData();
        // The first entry whose getProviderId() equals "firebase" wins. An empty list or one
        // with no match throws.
        for (final UserInfo userInfo : userInfoList) {
            if ("firebase".equals(userInfo.getProviderId())) {
                return userInfo.getUid();
            }
        }

        throw new UnsupportedOperationException("Unable to find UID in " + userInfoList);
    }

    /**
     * Returns a readable name of the given code.
     *
     * @param code An integer specifying the code
     * @return The name of the code
     */
    public static String errorCodeName(int code) {
        // Only codes 1 through 8 have names. Any other value, including 0 and negatives, falls to
        // the default name.
        switch (code) {
            case 1:
                return "PLATFORM_VERSION_TOO_LOW";
            case 2:
                return "CONTEXT_NOT_AN_ACTIVITY";
            case 3:
                return "CONTEXT_NULL";
            case 4:
                return "CCT_NOT_SUPPORTED";
            case 5:
                return "CCT_READY_TO_OPEN";
            case 6:
                return "ACTIVITY_NOT_FOUND";
            case 7:
                return "EMPTY_URL";
            case 8:
                return "UNKNOWN";
            default:
                return "WRONG_EXP_SETUP";
        }
    }

    /**
     * The type is used only for the message, so requireSet(null, String.class) throws
     * "java.lang.String must be set". A class with no canonical name, such as an anonymous class,
     * gives "null must be set".
     */
    public static <T> void requireSet(T value, Class<T> type) {
        if (value == null) {
            throw new IllegalStateException(String.valueOf(type.getCanonicalName()) + " must be set");
        }
    }

    public static boolean isAudio(String mimeType) {
        // A null MIME type gives false, and a type with no slash throws from getPrimaryType. The
        // comparison is case-sensitive, so "Audio/mp3" is not audio.
        return "audio".equals(getPrimaryType(mimeType));
    }

    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        // The event type is checked first, so getName is only called on an end tag. Names are
        // compared exactly, including case and any prefix.
        return parser.getEventType() == XmlPullParser.END_TAG
                && parser.getName().equals(name);
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(getPrimaryType(mimeType));
    }

    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG
                && parser.getName().equals(name);
    }

    public static String getPrimaryType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // Only the first slash counts: "video/mp4" gives "video", and "/x" gives an empty string.
        int index = mimeType.indexOf('/');
        if (index == -1) {
            throw new IllegalArgumentException("Invalid mime type: " + mimeType);
        }
        return mimeType.substring(0, index);
    }

    public static String findAttributeValue(XmlPullParser parser, String attributeName) {
        // getAttributeCount returns -1 when the current event is not a start tag, so the loop is
        // skipped and null is returned. Otherwise the first attribute with that exact name wins,
        // regardless of namespace.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeName(i).equals(attributeName)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Set to true to keep the app's error toasts from showing.
     */
    public static boolean toastsSuppressed;

    public static boolean isEmulator() {
        // A heuristic check on build strings; any single match among the fingerprint, model and
        // product tests is enough to return true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk");
    }

    /**
     * The locale chosen in the settings, or null when the app follows the system language.
     */
    @Nullable
    public static Locale getForcedLocale(Context context) {
        // An unset or blank preference parses to null, which tells getLocale to use the system
        // default.
        return LocaleParser.parse(PreferencesHelper.getStringPreference(context, R.string.preferences_key_forced_locales));
    }

    public static Locale getLocale(Context context) {
        final Locale forcedLocale = getForcedLocale(context);
        return forcedLocale != null ? forcedLocale : Locale.getDefault();
    }

    public static String getStringForLocale(Context context, Locale locale, int resId, Object... args) {
        // The configuration is copied so that setting the locale does not change the context's own
        // configuration. The new configuration context then resolves resId in that locale and
        // formats it with args.
        final Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getResources().getString(resId, args);
    }

    /**
     * A linear scan; an empty array gives false.
     */
    public static boolean containsInt(int value, int[] values) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable, as does a missing connectivity service.
        final NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Keeps the first four characters for logs and hides the rest.
     */
    public static String maskString(String value) {
        // Null and values of up to four characters become only stars, so none of a short value is
        // shown. "abcdef" becomes "abcd****".
        if (value == null || value.length() <= 4) {
            return "****";
        }
        return value.substring(0, 4) + "****";
    }

    /**
     * Asks the provider to redraw one widget, or all of its widgets when widgetId is 0.
     */
    public static void sendWidgetUpdate(Context context, int widgetId, Class<?> providerClass) {
        // When the provider has no placed widgets, the lookup returns an empty array and the
        // broadcast is still sent with it. The intent names providerClass directly, so only that
        // provider receives it.
        final int[] ids = widgetId != 0 ? new int[]{widgetId}
                : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, providerClass));
        final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, providerClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    public static boolean isToastSuppressed() {
        return toastsSuppressed;
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null activity counts as not alive, so callers need no separate null check.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure, the cast to T is not checked at run time, so the original throwable,
        // checked or not, is thrown unchanged.
        throw (T) thrown;
    }
}
