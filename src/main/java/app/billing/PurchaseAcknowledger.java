package app.billing;

import app.common.AppLogger;

import o4.zf;

/**
 * 记录确认购买的结果。
 */
public final class PurchaseAcknowledger implements n2.b_2 {

    /**
     * The class holds no state, so one shared instance serves every acknowledgement callback.
     */
    public static final PurchaseAcknowledger INSTANCE = new PurchaseAcknowledger();

    /**
     * @param billingResult 计费结果
     */
    @Override
    public final void a(n2.e_2 billingResult) {
        int responseCode = billingResult.a;
        String debugMessage = billingResult.b;
        zf.d(debugMessage, "billingResult.debugMessage");
        // The result is only logged; a failed response code is not acted on here.
        AppLogger.debug("acknowledgePurchase: " + responseCode + ' ' + debugMessage);
    }
}
