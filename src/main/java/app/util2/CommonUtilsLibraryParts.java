// Holds the library-internal parts of CommonUtils from the first version (kotlin-reflect method
// signatures, ads/measurement value conversion), kept out of the build.
package app.util2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jc.e0_2;
import jc.e1_2;

import lb.i_2;
import lb.s_2;
import lb.v_2;

import o4.zf;

import org.jetbrains.annotations.NotNull;

import ra.g_2;

import ua.e_2;
import ua.f_2;
import ua.i0_2;
import ua.j_2;
import ua.k_2;
import ua.n0_2;
import ua.u_2;
import ua.v0_2;
import ua.w0_2;
import ua.x_2;

import z4.m_2;
import z4.n_2;
import z4.p_2;
import z4.v3_2;

public class CommonUtilsLibraryParts {

    /**
     * Builds a string of the form name(types)ret: an optional name, then the mapped receiver and
     * parameter types inside parentheses, and then, only when the return part is turned on, either
     * V or the mapped return type. The string is built in a fresh StringBuilder on each call.
     */
    public static String buildDescriptor(
            @NotNull u_2 descriptor,
            boolean isConstructor,
            boolean includeName,
            int flags) {
        // Stays 1, so "V" is written, unless the checks below clear it; a j_2 descriptor always
        // keeps "V".
        int returnsVoid = 1;
        // Bit 1 forces isConstructor and bit 2 forces includeName. getSignature passes 3, which
        // overrides both false arguments.
        if ((flags & 1) != 0) {
            isConstructor = true;
        }
        boolean withName = (flags & 2) != 0 ? true : includeName;
        zf.e(descriptor, "<this>");
        StringBuilder sigBuilder = new StringBuilder();
        if (withName) {
            String name;
            // Any j_2 descriptor is named <init>, and every other descriptor uses the text from
            // descriptor.d().e().
            if (descriptor instanceof j_2) {
                name = "<init>";
            } else {
                name = descriptor.d().e();
                zf.d(name, "name.asString()");
            }
            sigBuilder.append(name);
        }

        sigBuilder.append("(");
        // Parameter order is the receiver type first, if present, then each value parameter, all
        // written through mapType.
        v0_2 receiver = descriptor.R();
        // A missing receiver adds nothing, so a descriptor with no receiver and no parameters
        // yields () between the name and the return part.
        if (receiver != null) {
            e0_2 receiverType = receiver.b();
            zf.d(receiverType, "it.type");
            appendType(sigBuilder, receiverType);
        }

        for (w0_2 parameter : descriptor.k()) {
            e0_2 parameterType = parameter.b();
            zf.d(parameterType, "parameter.type");
            appendType(sigBuilder, parameterType);
        }

        sigBuilder.append(")");
        // The return type is appended only in this branch; otherwise the result ends at ")".
        if (isConstructor) {
            zf.e(descriptor, "descriptor");
            // Decides whether the return type is written as V
            if (!(descriptor instanceof j_2)) {
                e0_2 returnType = descriptor.j();
                zf.c(returnType);
                // "V" is kept only when g_2.N holds and neither e1_2.g applies nor the descriptor
                // is an i0_2.
                if (g_2.N(returnType)) {
                    e0_2 checkedType = descriptor.j();
                    zf.c(checkedType);
                    if (e1_2.g(checkedType) || descriptor instanceof i0_2) {
                        returnsVoid = 0;
                    }
                } else {
                    returnsVoid = 0;
                }
            }

            if (returnsVoid != 0) {
                sigBuilder.append("V");
            } else {
                e0_2 returnType = descriptor.j();
                zf.c(returnType);
                appendType(sigBuilder, returnType);
            }
        }

        // Example: with flags 3, a name n, one parameter and a V return, the result has the shape
        // n(<mapped type>)V.
        String signature = sigBuilder.toString();
        zf.d(signature, "StringBuilder().apply(builderAction).toString()");
        return signature;
    }

    @Nullable
    public static String getSignature(@NonNull ua.a_2 callable) {
        zf.e(callable, "<this>");
        s_2 signatureBuilder = s_2.a;
        // Returns null, without building a descriptor, for any callable rejected by these checks.
        if (vb.g_2.t(callable)) {
            return null;
        }
        // Only callables whose container is an e_2 go on; any other container returns null.
        k_2 container = callable.c();
        e_2 classDescriptor = container instanceof e_2 ? (e_2) container : null;
        if (classDescriptor == null) {
            return null;
        }
        // A container whose d().t is set yields no signature.
        if (classDescriptor.d().t) {
            return null;
        }
        // The descriptor is built from callable.a() rather than from callable itself, and only
        // when that object is an n0_2.
        ua.a_2 original = callable.a();
        n0_2 function = original instanceof n0_2 ? (n0_2) original : null;
        if (function == null) {
            return null;
        }
        // Flags 3 turns on both the name and the return part, so t.b_2.h receives the full
        // name(types)ret form.
        return t.b_2.h(signatureBuilder, classDescriptor, buildDescriptor(function, false, false, 3));
    }

    @NotNull
    public static i_2 mapType(@NotNull e0_2 type) {
        // Every argument after the type is a fixed constant, so the mapping depends only on the
        // type passed in.
        zf.e(type, "<this>");
        lb.k_2 it = lb.k_2.a;
        v_2 mode = v_2.k;
        lb.u_2 typeMappingConfiguration = lb.u_2.a;
        int factory = qc.d_2.a;
        qc.c_2 contextAdjustments = qc.c_2.t;
        return (i_2) androidx.appcompat.widget.k_2.i(type, it, mode, typeMappingConfiguration, contextAdjustments);
    }

    public static final void appendType(StringBuilder builder, e0_2 type) {
        // The mapped i_2 goes through StringBuilder.append(Object), so its toString text is what
        // enters the signature; each call maps the type again, with nothing cached.
        builder.append(mapType(type));
    }

    /**
     * @return {@code true} if the class is final and not an enum class
     */
    public static final boolean isFinalNonEnum(@NotNull e_2 classDescriptor) {
        // Both checks must pass, so a final enum class returns false.
        return classDescriptor.n() == x_2.FINAL &&
                classDescriptor.p() != f_2.ENUM_CLASS;
    }

    /**
     * Maps a plain Java value to an m_2: String to p_2, Double, Long and Integer to z4.f_2 holding
     * a double, and Boolean to z4.d_2.
     */
    public static z4.m_2 toValue(@Nullable Object object) {
        if (object == null) {
            // A null input yields m_2.l, while toEntity returns m_2.k for null.
            return m_2.l;
        } else if (object instanceof String) {
            return new p_2((String) object);
        } else if (object instanceof Double) {
            return new z4.f_2(((Number) object).doubleValue());
        } else if (object instanceof Long) {
            // A long above 2^53 is rounded by the double conversion, e.g. 2^53 + 1 becomes 2^53.
            return new z4.f_2(((Number) object).doubleValue());
        } else if (object instanceof Integer) {
            // Every int converts to double exactly, so 7 becomes 7.0.
            return new z4.f_2(((Number) object).doubleValue());
        } else if (object instanceof Boolean) {
            return new z4.d_2((Boolean) object);
        } else {
            // Float, Short, Byte and every other type are rejected.
            throw new IllegalArgumentException("Invalid value type");
        }
    }

    /**
     * Converts a v3_2 into an m_2 by the ordinal of v.s(). Ordinal 1 gives p_2 or m_2.r, 2 gives
     * z4.f_2, 3 gives z4.d_2, and 4 gives n_2 with recursively converted entries. Ordinal 0 and
     * any ordinal above 4 throw.
     */
    public static m_2 toEntity(@Nullable v3_2 v) {
        if (v == null) {
            return m_2.k;
        }
        // The cases follow the declaration order of the enum's constants; reordering them changes
        // the mapping.
        switch (v.s().ordinal()) {
            case 0: {
                throw new IllegalArgumentException("Unknown type found. Cannot convert entity");
            }
            case 1: {
                // When v.v() is false, the shared constant m_2.r is returned, while cases 2 and 3
                // wrap null in a new object instead.
                if (v.v()) {
                    return new p_2(v.w());
                }
                return m_2.r;
            }
            case 2: {
                if (v.z()) {
                    return new z4.f_2(v.A());
                }
                // A missing number still produces a value object holding null rather than failing.
                return new z4.f_2(null);
            }
            case 3: {
                if (v.x()) {
                    return new z4.d_2(v.y());
                }
                return new z4.d_2(null);
            }
            case 4: {
                // Nested entries are converted recursively, so depth is limited only by the stack.
                List<v3_2> v2Entries = v.t();
                // Entries keep their input order, and an empty list gives an n_2 with no entries.
                ArrayList<m_2> entries = new ArrayList<>();
                for (v3_2 valuesEntry : v2Entries) {
                    entries.add(toEntity(valuesEntry));
                }
                return new n_2(v.u(), entries);
            }
            default: {
                throw new IllegalStateException("Invalid entity: " + v);
            }
        }
    }
}
