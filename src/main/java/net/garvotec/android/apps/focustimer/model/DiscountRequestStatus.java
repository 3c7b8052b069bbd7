/*
 * Names the four states a discount request can take: pending, verified, approved and rejected.
 */
package net.garvotec.android.apps.focustimer.model;

public enum DiscountRequestStatus {
    PENDING,
    VERIFIED,
    APPROVED,
    REJECTED
}
