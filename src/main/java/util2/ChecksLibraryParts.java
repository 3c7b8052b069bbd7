// Holds the library-internal parts of Checks from the first version (kotlin-reflect nullability,
// kotlin lazy, coroutines debug strings, Tink EC/HMAC parameter checks), kept out of the build.
package util2;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import functions.Producer;

import nullability.Flexibility;
import nullability.Nullability;
import nullability.NullabilityInfo;

import guards.Guards;
import guards.ModeException;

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

/**
 * A holder of unrelated static helpers with no fields and no shared state; only the EC checks call
 * one another, with validateEcParams going through curveCode and hmacAlgorithm.
 */
public class ChecksLibraryParts {

    /**
     * Builds a NullabilityInfo from the four inputs. significance and isFlexible pass through in
     * order, mutable moves to the fourth argument, and forceFlexibility only feeds the check.
     */
    public static final NullabilityInfo nullabilityOf(Nullability significance, Flexibility isFlexible, boolean mutable, boolean forceFlexibility) {
        // The third flag is true only for NOT_NULL together with forceFlexibility; in every other
        // case it is false.
        return (forceFlexibility && significance == Nullability.NOT_NULL) ? new NullabilityInfo(significance, isFlexible, true, mutable) : new NullabilityInfo(significance, isFlexible, false, mutable);
    }

    /**
     * Same result as flowFor with a mode of ordinal 0: a DefaultFlow with null as its second
     * argument and 2 as its third, with no mode needed.
     */
    public static final <T> FlowSource<T> toFlow(Producer<? extends T> producer) {
        return new DefaultFlow<>(producer, null, 2);
    }

    /**
     * Callers choose the kind of flow through the mode constant; the same producer goes to
     * whichever flow is built.
     */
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

    /**
     * Chooses a single value for the set, either by the flexible rule, which only looks for the
     * notNull and nullable markers, or by keeping the set's only element.
     */
    public static final <T> T resolveNullable(Set<? extends T> $this$resolve, T notNull, T nullable, T knownValue, boolean isFlexible) {
        // isFlexible alone selects the rule; knownValue is used by both rules, but in different
        // ways.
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

    /**
     * Applies resolveNullable to Nullability, with NOT_NULL and NULLABLE as the markers. For
     * example, {NULLABLE} with no known value and isFlexible true gives NULLABLE.
     */
    public static final Nullability resolveFlexibility(Set<? extends Nullability> $this$resolve, Nullability knownIsFlex, boolean isFlexible) {
        Nullability forced = Nullability.FORCE_FLEXIBILITY;
        // A known FORCE_FLEXIBILITY is returned unchanged, without consulting the set.
        return knownIsFlex != forced ? resolveNullable($this$resolve, Nullability.NOT_NULL, Nullability.NULLABLE, knownIsFlex, isFlexible) : forced;
    }

    /**
     * Gives a Describable a one-line label for debug output. For example, an object whose toString
     * returns job and whose identity hash is 255 gives job@ff.
     */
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
                // On a throw, value holds the stack trace text instead of a description, and that
                // text then goes through the failure check below.
                value = Throwables.stackTraceToString(e);
            }

            // When failureOf reports a failure for value, the fallback uses only the class name
            // and the hash, so toString is not called a second time.
            if (Results.failureOf(value) != null) {
                description = target.getClass().getName() + "@" + identityHashHex(target);
            } else {
                description = value;
            }
        }

        return (String)description;
    }

    /**
     * Returns an HMAC algorithm name for the hash constant; validateEcParams calls it only for its
     * exception and discards the name.
     */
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
                // NoSuchAlgorithmException extends GeneralSecurityException, so callers that
                // declare only the latter still cover this.
                throw new NoSuchAlgorithmException("hash unsupported for HMAC: " + hash);
        }
    }

    /**
     * Builds the exception without throwing it, so the caller decides whether to throw or keep it.
     * For type Date and string x, the message is Failed to parse Date for string [x]; the log line
     * adds with exception: and the cause's message.
     */
    public static ParsingException parseFailure(Exception e, String type, String string) {
        // getMessage may be null, and concatenation then writes the text null into the log line.
        String error = e.getMessage();
        String formatString = "Failed to parse " + type + " for string [" + string + "] with exception: " + error;
        // The cause's message goes only to the log, tagged with the type. The returned exception's
        // message leaves it out but still carries the cause.
        Log.e(type, formatString);
        formatString = "Failed to parse " + type + " for string [" + string + "]";
        return new ParsingException(formatString, e);
    }

    /**
     * Validates the given EC parameters.
     */
    public static void validateEcParams(EcParams params)
            throws GeneralSecurityException {
        // The checks run in order: curve, hash, point format, key bytes. The first failure throws
        // and the later checks are skipped.
        EcPrimitives.validateCurve(curveCode(params.curveParams().curveType()));
        // The returned name is dropped; the call matters only because an unsupported hash throws
        // here.
        hmacAlgorithm(params.curveParams().hash());
        // The point format is compared with UNKNOWN_FORMAT directly, so only that constant is
        // refused at this step.
        if (params.pointFormat() == PointFormat.UNKNOWN_FORMAT) {
            throw new GeneralSecurityException("unknown EC point format");
        }
        KeyValidator.validate(params.keyParams().bytes());
    }

    // Throws GeneralSecurityException without declaring it.
    public static int curveCode(
            CurveType curve) {
        // The try wraps both the switch and the throw, so the GeneralSecurityException created
        // below is caught at once and rethrown unchanged through sneakyThrow.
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

    /**
     * Unlike curveCode, this declares the exception and throws it directly, so callers must handle
     * or declare GeneralSecurityException; a PointFormat with ordinal 2 gives 2.
     */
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
