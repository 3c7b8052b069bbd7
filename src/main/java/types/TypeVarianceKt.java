/*
 * Maps a ProjectionVariance to a Variance by ordinal: 0 to INV, 1 to IN, 2 to OUT. Any other
 * ordinal throws UnmatchedBranchException, so the mapping depends on the declaration order of
 * ProjectionVariance.
 */
package types;

import projections.ProjectionVariance;

import runtime.UnmatchedBranchException;

public final class TypeVarianceKt {
    public static final Variance convertVariance(ProjectionVariance variance) {
        switch (variance.ordinal()) {
            case 0:
                return Variance.INV;
            case 1:
                return Variance.IN;
            case 2:
                return Variance.OUT;
            default:
                throw new UnmatchedBranchException(1);
        }
    }
}
