/*
 * Declares name-based lookup of one classifier and of descriptors filtered by kind and name, plus
 * a static helper that fills in default filter arguments from a bit mask.
 */
package app.scope;

import java.util.Collection;
import java.util.Objects;

/**
 * Looks up classifiers and descriptors by name.
 */
public interface ResolutionScope {

    ua.h_2 getContributedClassifier(sb.e_2 name, bb.b_2 location);

    Collection<ua.k_2> getContributedDescriptors(
            DescriptorKindFilter kindFilter,
            ea.l_2<? super sb.e_2, Boolean> nameFilter
    );

    /**
     * Applies the default arguments of getContributedDescriptors selected by the mask bits.
     */
    final class ResolutionScopeDefaults {

        @SuppressWarnings("unchecked")
        public static Collection contributedDescriptorsWithDefaults(ResolutionScope resolutionScope, DescriptorKindFilter kindFilter, ea.l_2 nameFilter, int mask, Object reason) {
            // Bit 1 swaps in ALL for the kind filter and bit 2 swaps in AllNames for the name
            // filter. Mask 3 replaces both, and mask 0 passes the caller's filters through
            // unchanged.
            if (((mask) & 1) != 0) {
                kindFilter = DescriptorKindFilter.ALL;
            }
            ea.l_2 allNames;
            if (((mask) & 2) != 0) {
                Objects.requireNonNull(MemberScope.Companion);
                allNames = MemberScope.Companion.AllNames.INSTANCE;
            } else {
                allNames = nameFilter;
            }
            return resolutionScope.getContributedDescriptors(kindFilter, allNames);
        }
    }
}
