/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 3.x) and the Play
 * Store behind it, offline. It answers UNPAID:
 * - startConnection connects at once (onBillingSetupFinished with OK);
 * - querySkuDetailsAsync describes every product asked for: title = its SKU, empty description,
 *   and the one test price below (TEST_PRICE_MICROS in TEST_PRICE_CURRENCY), the same for all;
 * - the store owns nothing: queryPurchases finds nothing, unless a test granted a purchase with
 *   Testing.grantPurchase;
 * - a launched purchase flow ends with USER_CANCELED and no purchase (ITEM_ALREADY_OWNED if the SKU
 *   is owned already);
 * - consumeAsync and acknowledgePurchase act on owned purchases only (else ITEM_NOT_OWNED).
 * Results of the async calls are delivered on the main thread after the call returns. The store
 * lives in the FirebaseApp stand-in, so each app start (each Robolectric test) begins owning
 * nothing.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class BillingClient {

    /** Test data: the price of every product the stand-in describes. */
    public static final long TEST_PRICE_MICROS = 1_000_000L;
    public static final String TEST_PRICE_CURRENCY = "USD";

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** For tests only: the one way to make the store own something. */
    public static final class Testing {

        private Testing() {
        }

        /**
         * Makes the store own a new, unacknowledged purchase of the SKU, signed with the given
         * signature (the stand-in signs nothing itself). The app sees it at its next
         * queryPurchases.
         */
        public static Purchase grantPurchase(String skuType, String sku, String signature) {
            Store store = Store.get();
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA.local." + (++store.orders))
                        .put("packageName", store.packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("acknowledged", false);
                if (SkuType.SUBS.equals(skuType)) {
                    json.put("autoRenewing", true);
                }
                Purchase purchase = new Purchase(json.toString(), signature);
                store.owned.add(new Owned(skuType, purchase));
                return purchase;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The store's side, per app start: the purchases it owns. */
    private static final class Store {
        final String packageName;
        final List<Owned> owned = new ArrayList<>();
        int orders;

        Store(String packageName) {
            this.packageName = packageName;
        }

        static Store get() {
            return FirebaseApp.getInstance().getComponent(Store.class,
                    app -> new Store(app.getApplicationContext().getPackageName()));
        }

        Owned find(String purchaseToken) {
            for (Owned item : owned) {
                if (item.purchase.getPurchaseToken().equals(purchaseToken)) {
                    return item;
                }
            }
            return null;
        }
    }

    private static final class Owned {
        final String skuType;
        Purchase purchase;

        Owned(String skuType, Purchase purchase) {
            this.skuType = skuType;
            this.purchase = purchase;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here. The real 3.x builder keeps it, and its build throws
     * IllegalArgumentException when the context is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * This only returns the builder, and build does not require it. The real 3.x build throws
         * IllegalArgumentException unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : new LinkedHashSet<>(params.skus)) {
            details.add(describe(sku, params.skuType));
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Owned item : Store.get().owned) {
            if (item.skuType.equals(skuType)) {
                purchases.add(item.purchase);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // Only the SKU is read. The activity and any old SKU or purchase token for an upgrade are
        // ignored, and no purchase screen is shown, unlike the real client.
        String sku = params.skuDetails.getSku();
        boolean owned = false;
        for (Owned item : Store.get().owned) {
            owned |= item.purchase.getSku().equals(sku);
        }
        final BillingResult outcome = owned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.")
                : result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult outcome;
        if (!ready) {
            outcome = disconnected();
        } else {
            Store store = Store.get();
            Owned item = store.find(params.purchaseToken);
            if (item == null) {
                outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                store.owned.remove(item);
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onConsumeResponse(outcome, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener listener) {
        final BillingResult outcome;
        if (!ready) {
            outcome = disconnected();
        } else {
            Owned item = Store.get().find(params.purchaseToken);
            if (item == null) {
                outcome = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            } else {
                try {
                    JSONObject json = new JSONObject(item.purchase.getOriginalJson()).put("acknowledged", true);
                    item.purchase = new Purchase(json.toString(), item.purchase.getSignature());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                outcome = result(BillingResponseCode.OK, "");
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    private static SkuDetails describe(String sku, String skuType) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(TEST_PRICE_CURRENCY));
        try {
            String json = new JSONObject()
                    .put("productId", sku)
                    .put("type", skuType)
                    .put("title", sku)
                    .put("description", "")
                    .put("price", format.format(TEST_PRICE_MICROS / 1_000_000.0))
                    .put("price_amount_micros", TEST_PRICE_MICROS)
                    .put("price_currency_code", TEST_PRICE_CURRENCY)
                    .toString();
            return new SkuDetails(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }
}
