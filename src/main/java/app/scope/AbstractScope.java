/*
 * Base member scope whose direct lookups come back empty: functions, properties and contributed
 * descriptors return o_2.s, and classifier lookups return null. Function and variable names are
 * instead derived from getContributedDescriptors, keeping only n0_2 or h0_2 elements and
 * collecting their names in a LinkedHashSet. A subclass that overrides that one method therefore
 * gets both name sets, in encounter order and without duplicates.
 */
package app.scope;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import o4.zf;

import ua.h0_2;
import ua.n0_2;

import v9.o_2;

public abstract class AbstractScope implements MemberScope {

    @Override
    public Collection<? extends n0_2> getFunctions(sb.e_2 name, bb.b_2 location) {
        zf.e(name, "name");
        zf.e(location, "location");
        return o_2.s;
    }

    @Override
    public Collection<? extends h0_2> getProperties(sb.e_2 name, bb.b_2 location) {
        zf.e(name, "name");
        zf.e(location, "location");
        return o_2.s;
    }

    @Override
    public Set<sb.e_2> getFunctionNames() {
        DescriptorKindFilter functions = DescriptorKindFilter.FUNCTIONS;
        int kindMask = qc.d_2.a;
        // With the base getContributedDescriptors this loop sees nothing, and the result is an
        // empty set.
        Iterable iterable = getContributedDescriptors(functions, qc.b_2.t);
        Set<sb.e_2> set = new LinkedHashSet<>();
        for (Object element : iterable)
            if (element instanceof n0_2) {
                sb.e_2 name = ((n0_2) element).d();
                zf.d(name, "it.name");
                // Duplicate names, such as those from overloads, collapse into one entry.
                set.add(name);
            }
        return set;
    }

    @Override
    public Set<sb.e_2> getVariableNames() {
        DescriptorKindFilter variables = DescriptorKindFilter.VARIABLES;
        int kindMask = qc.d_2.a;
        Iterable iterable = getContributedDescriptors(variables, qc.b_2.t);
        Set<sb.e_2> set = new LinkedHashSet<>();
        for (Object element : iterable)
            if (element instanceof h0_2) {
                sb.e_2 name = ((h0_2) element).d();
                zf.d(name, "it.name");
                set.add(name);
            }
        return set;
    }

    @Override
    public ua.h_2 getContributedClassifier(sb.e_2 name, bb.b_2 location) {
        zf.e(name, "name");
        zf.e(location, "location");
        return null;
    }

    @Override
    public Set<sb.e_2> getClassifierNames() {
        // Unlike the other lookups, this returns null rather than an empty set.
        return null;
    }

    @Override
    public Collection<ua.k_2> getContributedDescriptors(DescriptorKindFilter kindFilter, ea.l_2<? super sb.e_2, Boolean> nameFilter) {
        zf.e(kindFilter, "kindFilter");
        zf.e(nameFilter, "nameFilter");
        return o_2.s;
    }
}
