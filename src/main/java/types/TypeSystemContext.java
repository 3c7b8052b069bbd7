/*
 * Abstract operations on Kotlin type representations, plus TypeSystemContextDefaults, whose static
 * helpers build derived queries from those operations with the context passed in explicitly. The
 * argument helpers accept either a SimpleType, whose arguments come from the context, or an
 * ArgumentList, which is read directly; any other TypeArgumentList raises IllegalStateException.
 * The bound helpers use flexibleBoundsOf to tell flexible types from the rest and fall back to
 * asSimpleType.
 */
package types;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public interface TypeSystemContext extends SubtypeChecker {
    final class TypeSystemContextDefaults {
        /**
         * For a SimpleType the context supplies the argument at index. For an ArgumentList the
         * element is read directly, so an index outside 0 to size minus 1 throws
         * IndexOutOfBoundsException.
         */
        public static TypeArgument argumentAt(TypeSystemContext context, TypeArgumentList receiver, int index) {
            TypeArgument argument;
            if (receiver instanceof SimpleType) {
                argument = context.getArgument((KotlinType) receiver, index);
            } else {
                if (!(receiver instanceof ArgumentList)) {
                    // The message includes the receiver and its Kotlin class, identifying the
                    // unsupported list kind.
                    String message = "unknown type argument list type: " + receiver + ", "
                            + Reflection.getOrCreateKotlinClass(receiver.getClass());
                    throw new IllegalStateException(message.toString());
                }
                Object element = ((ArgumentList) receiver).get(index);
                argument = (TypeArgument) element;
            }
            return argument;
        }

        public static boolean isCapturedTypeOf(TypeSystemContext context, KotlinType receiver) {
            // Non-simple types short-circuit to false without asking the context.
            return receiver instanceof SimpleType && context.isCapturedType((SimpleType) receiver);
        }

        // Lower bound of a flexible type, otherwise the type itself as a simple type
        public static SimpleType lowerOrSimpleBound(TypeSystemContext context, KotlinType receiver) {
            FlexibleType flexible = context.flexibleBoundsOf(receiver);
            SimpleType bound;
            if (flexible == null) {
                bound = context.asSimpleType(receiver);
                // A type with no flexible bounds must convert to a simple type; a null result
                // fails here instead of being returned.
                Intrinsics.checkNotNull(bound);
            } else {
                bound = context.lowerBound(flexible);
            }
            return bound;
        }

        /**
         * Uses the same dispatch as argumentAt, so size and element access agree for both receiver
         * kinds.
         */
        public static int argumentListSize(TypeSystemContext context, TypeArgumentList receiver) {
            int size;
            if (receiver instanceof SimpleType) {
                size = context.argumentCount((KotlinType) receiver);
            } else {
                if (!(receiver instanceof ArgumentList)) {
                    String message = "unknown type argument list type: " + receiver + ", "
                            + Reflection.getOrCreateKotlinClass(receiver.getClass());
                    throw new IllegalStateException(message.toString());
                }
                size = ((ArgumentList) receiver).size();
            }
            return size;
        }

        public static TypeConstructor resolveTypeConstructor(TypeSystemContext context, KotlinType receiver) {
            SimpleType simple = context.asSimpleType(receiver);
            // When the type has no simple form, its simple lower bound supplies the constructor
            // instead.
            return context.typeConstructor(simple == null ? context.asSimpleLowerBound(receiver) : simple);
        }

        // Upper bound of a flexible type, otherwise the type itself as a simple type
        public static SimpleType upperOrSimpleBound(TypeSystemContext context, KotlinType receiver) {
            FlexibleType flexible = context.flexibleBoundsOf(receiver);
            SimpleType bound;
            if (flexible == null) {
                bound = context.asSimpleType(receiver);
                // Same non-null requirement as the lower-bound helper for non-flexible types.
                Intrinsics.checkNotNull(bound);
            } else {
                bound = context.upperBound(flexible);
            }
            return bound;
        }
    }

    SimpleType asSimpleType(KotlinType type);

    SimpleType asSimpleLowerBound(KotlinType type);

    int argumentCount(KotlinType type);

    boolean areEqualTypeConstructors(TypeConstructor first, TypeConstructor second);

    TypeArgument getArgument(KotlinType type, int index);

    CapturedType captureFromArguments(SimpleType type);

    SimpleType upperBound(FlexibleType type);

    TypeConstructor typeConstructor(SimpleType type);

    TypeConstructor typeConstructorOf(KotlinType type);

    boolean isIntersection(SimpleType type);

    SimpleType lowerBound(FlexibleType type);

    boolean isFlexible(KotlinType type);

    boolean isError(KotlinType type);

    boolean isStarProjection(TypeArgument type);

    /**
     * The default helpers treat a null result as meaning the type is not flexible.
     */
    FlexibleType flexibleBoundsOf(KotlinType type);

    boolean isCapturedType(SimpleType type);

    SimpleType withNullability(SimpleType type, boolean nullable);

    KotlinType getType(TypeArgument type);

    Variance getVariance(TypeArgument type);
}
