/*
 * Callable object bound to a TypeChecker that exposes its equalTypes method as a two-argument
 * function. invoke casts both arguments to KotlinType, rejects nulls and delegates to the
 * receiver; getName, getSignature and getOwner describe the referenced method for reflection.
 */
package app.typecheck;

import app.checks.NullChecks;
import app.collections.Reflection;
import app.functions.Function2;
import app.reflect.KDeclarationContainer;
import app.types.KotlinType;

public final class EqualTypesReference extends app.collections.FunctionReference implements Function2 {
    @Override
    public Object invoke(Object firstArg, Object secondArg) {
        KotlinType first = (KotlinType) firstArg;
        KotlinType second = (KotlinType) secondArg;
        NullChecks.checkNotNullParameter(first, "p0");
        NullChecks.checkNotNullParameter(second, "p1");
        return ((TypeChecker) this.receiver).equalTypes(first, second);
    }

    public EqualTypesReference(TypeChecker typeChecker) {
        super(2, typeChecker);
    }

    @Override
    public final String getName() {
        return "equalTypes";
    }

    @Override
    public final String getSignature() {
        // JVM method descriptor: two KotlinType parameters and a boolean result.
        return "equalTypes(Lorg/jetbrains/kotlin/types/KotlinType;Lorg/jetbrains/kotlin/types/KotlinType;)Z";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TypeChecker.class);
    }
}
