/*
 * Stateless static helpers. They cover precondition checks that throw AssertionError, session
 * validity, number and path conversion, dp/pixel conversion with the system display density, and
 * reading JSON string arrays.
 */
package util2;

import android.content.res.Resources;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import net.garvotec.android.apps.focustimer.model.Session;

import org.json.JSONArray;
import org.json.JSONException;

public class Checks {
    /**
     * Convenient wrapper for doing null checks.
     */
    public static <T> T requireNonNull(T param, String paramName) {
        if (param == null) {
            throw new AssertionError(paramName + " is null");
        }
        return param;
    }

    public static void requireUserId(String userId, String paramName) {
        // This rejects null, blank, or any value containing a hyphen, so UUID-formatted strings
        // fail; valid input returns silently.
        if (userId == null || userId.trim().isEmpty() || userId.contains("-")) {
            throw new AssertionError("'" + userId + "' of "+ paramName +" does not user id format");
        }
    }

    public static void requireUuid(String uuid, String paramName) {
        // Only lowercase hex in 8-4-4-4-12 groups passes, so an uppercase UUID is rejected.
        if (uuid == null || !uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
            throw new AssertionError(uuid + " of "+ paramName +" does not match UUID format");
        }
    }

    public static void requireValidSession(Session session) {
        // A null session throws NullPointerException inside isInvalidSession before any message is
        // built.
        if (isInvalidSession(session)) {
            throw new AssertionError("Session " + session + " is invalid, startTime " + new Date(session.getStartedAt()) + " is after finish time " + new Date(session.getFinishedAt()));
        }
    }

    public static final String simpleNameOf(Object obj) {
        return obj.getClass().getSimpleName();
    }

    public static final String identityHashHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    public static void requireTrue(boolean cond, String msg, Object... msgArgs) {
        if (!cond) {
            // msg is a String.format pattern, so a literal percent sign must be written as %%.
            // Formatting happens only on failure.
            String msgString = String.format(msg, msgArgs);
            throw new AssertionError(("hardAssert failed: " + msgString));
        }
    }

    public static boolean isInvalidSession(Session session) {
        // A finishedAt of 0 or less means unfinished and is always valid. Otherwise start must be
        // strictly before finish, so start 100 with finish 100 is invalid.
        return session.getFinishedAt() > 0 && session.getStartedAt() >= session.getFinishedAt();
    }

    public static Long toLongOrNull(Object o) {
        // Only Integer is widened, and any other type, including Short or null, gives null.
        if (o instanceof Integer) {
            return (long) (int) o;
        } else if (o instanceof Long) {
            return (Long) o;
        } else {
            return null;
        }
    }

    public static String joinPath(List<String> path) {
        // An empty list gives "/". Otherwise the parts are joined with single slashes and no
        // leading slash, so [a, b] gives "a/b".
        if (path.isEmpty()) {
            return "/";
        }
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (String p : path) {
            if (!first) {
                stringBuilder.append("/");
            }

            first = false;

            stringBuilder.append(p);
        }

        return stringBuilder.toString();
    }

    public static List<String> splitPath(String path) {
        List<String> result = new ArrayList<>();
        // Limit -1 keeps trailing empty pieces, and the loop then drops those along with leading
        // and doubled ones. So "/a//b/" gives [a, b] and "/" gives an empty list, which matches
        // how joinPath handles an empty path.
        String[] split = path.split("/", -1);
        int i = 0;

        for (int count = split.length; i < count; ++i) {
            if (!split[i].isEmpty()) {
                result.add(split[i]);
            }
        }

        return result;
    }

    public static final int pxToDp(int px) {
        Resources system = Resources.getSystem();
        Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
        // The cast truncates toward zero, so 5 px at density 2.0 gives 2 dp.
        return (int)(px / system.getDisplayMetrics().density);
    }

    public static final int dpToPx(int dp) {
        Resources system = Resources.getSystem();
        Intrinsics.checkNotNullExpressionValue(system, "Resources.getSystem()");
        return (int)(dp * system.getDisplayMetrics().density);
    }

    /**
     * Returns toFind + 1 for 0 to 4, and any other input falls back to 1. For example, 2 gives 3
     * and -1 gives 1.
     */
    public static int findMatchingValue(int toFind) {
        int[] enums = {1, 2, 3, 4, 5};
        int len = enums.length;
        for (int i = 0; i < len; i++) {
            int value = enums[i];
            if ((value - 1) == toFind) {
                return value;
            }
        }
        return 1;
    }

    public static List<String> toStringList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        // A null array yields an empty list, and the result is always a new mutable list.
        if (array != null) {
            int len = array.length();
            for (int i=0; i<len; i++) {
                result.add(array.getString(i));
            }
        }
        return result;
    }
}
