/*
 * Reports a failed purchase-detail restore and adds the given initialized flag to the message.
 */
package net.garvotec.android.commons.licensing.upgradeactivity.exceptions

import androidx.annotation.Keep

@Keep
class UnableToRestorePurchaseDetailsException(
    message: String,
    initialized: Boolean
) : Exception("$message (initialized: $initialized)")
