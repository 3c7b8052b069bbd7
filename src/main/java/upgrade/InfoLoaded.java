/*
 * Immutable-reference UI state holding the set of owned product ids and the product-details map
 * keyed by id. Equality, hashing and the text form all cover both fields and treat null fields
 * safely.
 */
package upgrade;

import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import purchases.ProductDetails;

public final class InfoLoaded extends UiState {

    public final Set<String> ownedSkus;
    public final Map<String, ProductDetails> skuDetails;

    public InfoLoaded(Set<String> ownedSkus, Map<String, ? extends ProductDetails> skuDetails) {
        super(null);
        this.ownedSkus = ownedSkus;
        // The unchecked cast only widens the wildcard type, and the caller's map instance is kept
        // as the field.
        this.skuDetails = (Map<String, ProductDetails>) skuDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof InfoLoaded) {
                InfoLoaded other = (InfoLoaded) o;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so two
                // distinct states holding equal sets and maps compare equal.
                if (Intrinsics.areEqual(this.ownedSkus, other.ownedSkus) && Intrinsics.areEqual(this.skuDetails, other.skuDetails)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        Set<String> owned = this.ownedSkus;
        // This is the usual 31-multiplier combination, and a null field contributes 0.
        int hash = (owned != null ? owned.hashCode() : 0) * 31;
        Map<String, ProductDetails> details = this.skuDetails;
        return hash + (details != null ? details.hashCode() : 0);
    }

    public String toString() {
        return "InfoLoaded(ownedSKUs=" + this.ownedSkus + ", skuDetails=" + this.skuDetails + ")";
    }
}
