package util2;

import android.content.res.Resources;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import functions.Producer;

import nullability.Flexibility;
import nullability.Nullability;
import nullability.NullabilityInfo;

import net.garvotec.android.apps.focustimer.model.Session;

import guards.Guards;
import guards.ModeException;

import org.json.JSONArray;
import org.json.JSONException;

import errors.Throwables;

import flow.DefaultFlow;
import flow.FlowSource;
import flow.LazyFlow;
import flow.Results;
import flow.SharedFlow;

import collections.CollectionOps;
import collections.SetOps;

import dispatch.Stringified;

import crypto.CurveType;
import crypto.EcParams;
import crypto.EcPrimitives;
import crypto.HmacHash;
import crypto.KeyValidator;
import crypto.ParsingException;
import crypto.PointFormat;

import coroutines.Describable;

public class Checks {
    /**
     * Convenient wrapper for doing null checks.
     */
    public static <T> T requireNonNull(T param, String paramName) {
        // AssertionError is an Error, so catch (Exception) blocks will not catch it.
        if (param == null) {
            throw new AssertionError(paramName + " is null");
        }
        return param;
    }

    public static void requireUserId(String userId, String paramName) {
        // Rejects null, blank, and anything containing a hyphen, so a UUID-formatted id fails
        // here.
        if (userId == null || userId.trim().isEmpty() || userId.contains("-")) {
            throw new AssertionError("'" + userId + "' of "+ paramName +" does not user id format");
        }
    }

    public static void requireUuid(String uuid, String paramName) {
        // Accepts only lowercase hex in 8-4-4-4-12 groups, matched against the whole string;
        // uppercase UUIDs fail.
        if (uuid == null || !uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")) {
            throw new AssertionError(uuid + " of "+ paramName +" does not match UUID format");
        }
    }

    public static void requireValidSession(Session session) {
        if (isInvalidSession(session)) {
            throw new AssertionError("Session " + session + " is invalid, startTime " + new Date(session.getStartedAt()) + " is after finish time " + new Date(session.getFinishedAt()));
        }
    }

    public static final NullabilityInfo nullabilityOf(Nullability significance, Flexibility isFlexible, boolean mutable, boolean forceFlexibility) {
        // The third flag is true only for NOT_NULL together with forceFlexibility; in every other
        // case it is false.
        return (forceFlexibility && significance == Nullability.NOT_NULL) ? new NullabilityInfo(significance, isFlexible, true, mutable) : new NullabilityInfo(significance, isFlexible, false, mutable);
    }

    public static final String simpleNameOf(Object $this$simpleName) {
        return $this$simpleName.getClass().getSimpleName();
    }

    public static final String identityHashHex(Object $this$identityHashHex) {
        // Uses the identity hash and ignores any hashCode override; for example 305419896 gives
        // 12345678.
        return Integer.toHexString(System.identityHashCode($this$identityHashHex));
    }

    public static void requireTrue(boolean cond, String msg, Object... msgArgs) {
        if (!cond) {
            // The message is formatted only when the check fails.
            String msgString = String.format(msg, msgArgs);
            throw new AssertionError(("hardAssert failed: " + msgString));
        }
    }

    public static boolean isInvalidSession(Session session) {
        // A finish time of 0 or less means the session is still running, and it counts as valid.
        // Otherwise the start must be strictly before the finish, so start 100 with finish 100 is
        // invalid.
        return session.getFinishedAt() > 0 && session.getStartedAt() >= session.getFinishedAt();
    }

    public static final <T> FlowSource<T> toFlow(Producer<? extends T> producer) {
        return new DefaultFlow<>(producer, null, 2);
    }

    public static final <T> FlowSource<T> flowFor(kotlin.b_2 mode, Producer<? extends T> producer) {
        FlowSource<T> flow;
        // Dispatch is by ordinal, so reordering the enum's constants changes which flow is built.
        // Ordinals beyond 2 throw ModeException.
        switch (mode.ordinal()) {
            case 0:
                flow = new DefaultFlow<>(producer, null, 2);
                break;
            case 1:
                flow = new SharedFlow<>(producer);
                break;
            case 2:
                flow = new LazyFlow<>(producer);
                break;
            default:
                throw new ModeException(1);
        }

        return flow;
    }

    public static Long toLongOrNull(Object o) {
        // Only Integer and Long convert. Short, Double, other types and null all yield null.
        if (o instanceof Integer) {
            return (long) (int) o;
        } else if (o instanceof Long) {
            return (Long) o;
        } else {
            return null;
        }
    }

    public static String joinPath(List<String> path) {
        // An empty list gives "/", but no leading slash is added otherwise: [a, b] gives a/b.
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

    public static final <T> T resolveNullable(Set<? extends T> $this$resolve, T notNull, T nullable, T knownValue, boolean isFlexible) {
        if (isFlexible) {
            // Prefers notNull over nullable when the set holds both, and yields null if it holds
            // neither.
            T found = $this$resolve.contains(notNull) ? notNull : ($this$resolve.contains(nullable) ? nullable : null);
            // A found notNull paired with a known nullable gives null. Otherwise a known value
            // wins over the found one; for example {NOT_NULL} with known NULLABLE gives null.
            T result = (Guards.areEqual(found, notNull) && Guards.areEqual(knownValue, nullable)) ? null : (knownValue == null ? found : knownValue);
            return result;
        } else {
            // Adds the known value and keeps a result only if exactly one element remains: {A}
            // plus A gives A, {A} plus B gives null.
            return CollectionOps.singleOrNull(knownValue != null ? CollectionOps.toSet(SetOps.plus($this$resolve, knownValue)) : $this$resolve);
        }
    }

    public static final Nullability resolveFlexibility(Set<? extends Nullability> $this$resolve, Nullability knownIsFlex, boolean isFlexible) {
        Nullability forced = Nullability.FORCE_FLEXIBILITY;
        // A known FORCE_FLEXIBILITY is returned unchanged, without consulting the set.
        return knownIsFlex != forced ? resolveNullable($this$resolve, Nullability.NOT_NULL, Nullability.NULLABLE, knownIsFlex, isFlexible) : forced;
    }

    public static List<String> splitPath(String it) {
        List<String> result = new ArrayList<>();
        // Limit -1 keeps trailing empty pieces, and the loop then drops them along with leading
        // and doubled slashes. For example "/a//b/" gives [a, b].
        String[] split = it.split("/", -1);
        int i = 0;

        for (int count = split.length; i < count; ++i) {
            if (!split[i].isEmpty()) {
                result.add(split[i]);
            }
        }

        return result;
    }

    public static final String describe(Describable<?> $this$describeString) {
        Object description;
        // Stringified values use their own toString. Everything else gets toString plus @ and the
        // identity hash in hex.
        if ($this$describeString instanceof Stringified) {
            description = $this$describeString.toString();
        } else {
            Object target = $this$describeString;
            Object value;

            // The catch keeps a toString that throws from escaping this method.
            try {
                value = target + "@" + identityHashHex(target);
            } catch (Throwable e) {
                value = Throwables.stackTraceToString(e);
            }

            if (Results.failureOf(value) != null) {
                description = target.getClass().getName() + "@" + identityHashHex(target);
            } else {
                description = value;
            }
        }

        return (String)description;
    }


    public static final int pxToDp(int $this$pxToDp) {
        Resources system = Resources.getSystem();
        Guards.checkExpression(system, "Resources.getSystem()");
        // Uses the system display metrics, not an Activity's, and truncates toward zero: 10 px at
        // density 2.75 gives 3 dp.
        return (int)((float)$this$pxToDp / system.getDisplayMetrics().density);
    }

    public static final int dpToPx(int $this$dpToPx) {
        Resources system = Resources.getSystem();
        Guards.checkExpression(system, "Resources.getSystem()");
        // Also truncates: 10 dp at density 2.75 is 27.5, giving 27 px.
        return (int)((float)$this$dpToPx * system.getDisplayMetrics().density);
    }

    /**
     * Returns toFind + 1 for inputs 0 through 4. Any other input, negatives included, returns 1.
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

    public static String hmacAlgorithm(HmacHash hash)
            throws NoSuchAlgorithmException {
        // Ordinal 0 and anything past 5 throw. Reordering the HmacHash constants changes which
        // name is returned.
        switch (hash.ordinal()) {
            case 1:
                return "HmacSha1";
            case 2:
                return "HmacSha384";
            case 3:
                return "HmacSha256";
            case 4:
                return "HmacSha512";
            case 5:
                return "HmacSha224";
            default:
                throw new NoSuchAlgorithmException("hash unsupported for HMAC: " + hash);
        }
    }

    public static ParsingException parseFailure(Exception e, String type, String string) {
        String error = e.getMessage();
        String formatString = "Failed to parse " + type + " for string [" + string + "] with exception: " + error;
        // The cause's message goes only to the log, tagged with the type. The returned exception's
        // message leaves it out but still carries the cause.
        Log.e(type, formatString);
        formatString = "Failed to parse " + type + " for string [" + string + "]";
        return new ParsingException(formatString, e);
    }

    public static List<String> toStringList(JSONArray array) throws JSONException {
        List<String> result = new ArrayList<>();
        // A null array yields an empty list rather than throwing.
        if (array != null) {
            int len = array.length();
            for (int i=0; i<len; i++) {
                result.add(array.getString(i));
            }
        }
        return result;
    }

    /**
     * Validates the given EC parameters.
     */
    public static void validateEcParams(EcParams params)
            throws GeneralSecurityException {
        // The checks run in order: curve, hash, point format, key bytes. The first failure throws
        // and the later checks are skipped.
        EcPrimitives.validateCurve(curveCode(params.curveParams().curveType()));
        hmacAlgorithm(params.curveParams().hash());
        if (params.pointFormat() == PointFormat.UNKNOWN_FORMAT) {
            throw new GeneralSecurityException("unknown EC point format");
        }
        KeyValidator.validate(params.keyParams().bytes());
    }

    // Throws GeneralSecurityException without declaring it.
    public static int curveCode(
            CurveType curve) {
        try {
            // Ordinals 1 to 3 map to themselves. Ordinal 0 and any other value reach the throw
            // below.
            switch (curve.ordinal()) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }
            throw new GeneralSecurityException("unknown curve type: " + curve);
        } catch (Throwable thrown) {
            // sneakyThrow never returns; this throw only lets the method end without a return
            // value.
            throw sneakyThrow(thrown);
        }
    }

    public static int pointFormatCode(PointFormat format)
            throws GeneralSecurityException {
        // Ordinals 1 to 3 map to themselves. The first constant, ordinal 0, is rejected like any
        // unknown value.
        switch (format.ordinal()) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        throw new GeneralSecurityException("unknown point format: " + format);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, checked ones included, passes
        // through without a throws declaration at the call site.
        throw (T) thrown;
    }
}
