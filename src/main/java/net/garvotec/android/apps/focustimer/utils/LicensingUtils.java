package net.garvotec.android.apps.focustimer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.UpgradeActivity;

import timber.log.Timber;

/**
 * Lazily created singleton holding the purchased SKU and the Level derived from it. SKU strings
 * are mapped to their resource ids, and pairs of resource ids map to upgrade targets.
 */
public class LicensingUtils {
    private static LicensingUtils instance;
    public static String freeSku;
    /**
     * Only SKUs listed here are recognized. resourceForSku throws for any other string.
     */
    public static final int[] skuResIds = new int[]{
            R.string.sku_basic_new,
            R.string.sku_basic,
            R.string.sku_premium_reporting_new,
            R.string.sku_premium,
            R.string.sku_premium_reporting,
            R.string.sku_premium_old,
            R.string.sku_premium_settings,
            R.string.sku_premium_settings_new
    };

    /**
     * Returns 0 when no path is registered. The only path registered is sku_premium_reporting_new
     * to sku_premium_settings_new.
     */
    public int getUpgradePath(int fromResource) {
        return upgradePaths.get(fromResource, 0);
    }

    /**
     * Comparisons use ordinal(), so declaration order is the ranking FREE < BASIC < STANDARD <
     * PREMIUM. Reordering changes every upgrade check.
     */
    public enum Level {
        FREE, BASIC, STANDARD, PREMIUM
    }

    /**
     * The constructor always overwrites this through updateLevelFromPurchase.
     */
    private Level level = Level.BASIC;
    private final Map<Level, Collection<Integer>> skusByLevel = new LinkedHashMap<>();
    private final Map<String, Integer> skuToResId = new HashMap<>();
    private final Map<String, Integer> resourceByKey = new HashMap<>();
    private final SparseIntArray upgradePaths = new SparseIntArray();

    private final SharedPreferences prefs;
    private static final String DFM_PREF_PURCHASED_SKU = "hhfsdkhf";

    private LicensingUtils(Context uctx) {
        for (int skuResId : skuResIds) {
            skuToResId.put(uctx.getString(skuResId), skuResId);
        }
        // freeSku is static but set here, so it stays null until the first getInstance call.
        freeSku = uctx.getString(R.string.sku_basic_new);
        prefs = uctx.getApplicationContext().getSharedPreferences("hJxh", Context.MODE_PRIVATE);
        purchasedSku = prefs.getString(DFM_PREF_PURCHASED_SKU, null);
        // levelForResource returns the first level whose list holds an id, so each SKU resource
        // belongs in exactly one list.
        skusByLevel.put(Level.FREE, Collections.singletonList(R.string.sku_basic_new));
        skusByLevel.put(Level.BASIC, Collections.singletonList(R.string.sku_basic));
        skusByLevel.put(Level.STANDARD, Arrays.asList(R.string.sku_premium_reporting_new, R.string.sku_premium_reporting, R.string.sku_premium_settings_new));
        skusByLevel.put(Level.PREMIUM, Arrays.asList(R.string.sku_premium, R.string.sku_premium_old, R.string.sku_premium_settings));

        // free
        registerResourceMapping(R.string.sku_basic_new, R.string.sku_basic);
        registerResourceMapping(R.string.sku_basic_new, R.string.sku_premium_reporting_new);
        registerResourceMapping(R.string.sku_basic_new, R.string.sku_premium);

        // basic
        registerResource(R.string.sku_basic, R.string.sku_premium_reporting_new, R.string.sku_premium_reporting);
        registerResource(R.string.sku_basic, R.string.sku_premium, R.string.sku_premium_old);

        // standard
        registerResource(R.string.sku_premium_reporting, R.string.sku_premium, R.string.sku_premium_settings);
        registerResource(R.string.sku_premium_reporting_new, R.string.sku_premium, R.string.sku_premium_settings);
        registerResource(R.string.sku_premium_settings_new, R.string.sku_premium, R.string.sku_premium_settings);

        putUpgradePath(R.string.sku_premium_reporting_new, R.string.sku_premium_settings_new);
        // Must run after skuToResId and skusByLevel are filled, because levelForSku reads both.
        updateLevelFromPurchase();
    }

    private void putUpgradePath(int fromSku, int toSku) {
        upgradePaths.put(fromSku, toSku);
    }

    private void registerResourceMapping(int fromResource, int toResource) {
        registerResource(fromResource, toResource, toResource);
    }

    /**
     * The key is the pair (fromResource, toResource), and getUpgradeResource returns newResource
     * for it. A pair registered twice throws while the singleton is being built.
     */
    private void registerResource(int fromResource, int toResource, int newResource) {
        final String key = hashResources(fromResource, toResource);
        if (resourceByKey.containsKey(key)) {
            throw new AssertionError("Key " + key + " is configured twice");
        }
        resourceByKey.put(key, newResource);
    }

    private void updateLevelFromPurchase() {
        // With no stored SKU the level is FREE, and purchasedSku holds the free SKU in memory
        // only; it is not written to prefs.
        if (purchasedSku == null) {
            level = Level.FREE;
            purchasedSku = freeSku;
        } else {
            level = levelForSku(purchasedSku);
        }
    }

    private String purchasedSku;

    /**
     * Synchronized so that only one instance is built. The Context of the first call is the one
     * used to read strings and prefs.
     */
    public static synchronized LicensingUtils getInstance(Context ctx) {
        if (instance == null) {
            instance = new LicensingUtils(ctx);
        }
        return instance;
    }

    public void setPurchasedSku(String sku) {
        // The SKU is persisted before its level is computed. An SKU not in skuResIds then throws
        // from the level lookup.
        purchasedSku = sku;
        prefs.edit().putString(DFM_PREF_PURCHASED_SKU, purchasedSku).apply();
        updateLevelFromPurchase();
    }

    public boolean isUpgradeRequired(int resId) {
        // True when the resource's level ranks above the current level. An id listed in no level
        // throws AssertionError.
        final Level level = levelForResource(resId);
        if (level != null) {
            return level.ordinal() > this.level.ordinal();
        } else {
            throw new AssertionError("Internal error: 0x" + Integer.toHexString(resId) + " cannot be converted to level");
        }
    }

    /**
     * Returns true when the level has increased
     */
    public boolean restorePurchasedSkus(Set<String> purchasedSkus) {
        // Keeps the highest-level SKU, and on a tie the first one iterated. An empty set or only
        // free SKUs sets FREE with a null SKU, and putString with null removes the stored key. The
        // level is replaced even when it drops, but true is returned only when it rises.
        Level highestLevel = Level.FREE;
        String highestLevelSku = null;
        for (String purchasedSku : purchasedSkus) {
            final Level purchasedLevel = levelForSku(purchasedSku);
            if (purchasedLevel.ordinal() > highestLevel.ordinal()) {
                highestLevel = purchasedLevel;
                highestLevelSku = purchasedSku;
            }
        }

        boolean levelChanged = highestLevel.ordinal() > this.level.ordinal();
        this.level = highestLevel;
        this.purchasedSku = highestLevelSku;
        prefs.edit().putString(DFM_PREF_PURCHASED_SKU, purchasedSku).apply();
        return levelChanged;
    }

    public interface LevelReachedCallback {
        void verificationPassed();
    }

    public static void requireLevel(final Activity act, final int requestCode, final Level requiredLevel, final LevelReachedCallback callback, boolean disable) {
        Level currentLevel = LicensingUtils.getInstance(act).getLevel();
        Timber.b("checkPaidVersion: %s, %s, %b", currentLevel, requiredLevel, disable);
        // The callback runs only when the current level is enough or disable is true. Otherwise an
        // upgrade dialog is shown and the callback is not run.
        if (!disable && (currentLevel.ordinal() < requiredLevel.ordinal())) {
            new AlertDialog.Builder(act)
                    .a(R.string.dialog_title_premium_upgrade)
                    .b(act.getResources().getString(R.string.dialog_body_premium_upgrade, act.getString(R.string.flavor_name_premium), act.getString(R.string.flavor_name_premium_reporting)))
                    .a(R.string.button_upgrade_now, (dialog, which) -> openUpgradeScreen(act, requestCode, dialog, which))
                    .b(android.R.string.cancel, null)
                    .c();
        } else {
            callback.verificationPassed();
        }
    }

    private static void openUpgradeScreen(Activity act, int requestCode, DialogInterface dialog, int which) {
        final Intent intent = UpgradeActivity.createIntent(act);
        // The result comes back to act's onActivityResult with requestCode.
        act.startActivityForResult(intent, requestCode);
    }

    public Level levelForSku(String sku) {
        // Null or blank means FREE. Any other SKU missing from skuResIds throws.
        if (sku == null || (sku.trim().isEmpty())) {
            return Level.FREE;
        } else {
            return levelForResource(resourceForSku(sku));
        }
    }

    /**
     * Returns null for an id in no level. getUpgradeResource calls ordinal() on the result, so it
     * needs a known id.
     */
    public Level levelForResource(int resId) {
        for (Map.Entry<Level, Collection<Integer>> levelEntry : skusByLevel.entrySet()) {
            if (levelEntry.getValue().contains(resId)) {
                return levelEntry.getKey();
            }
        }
        return null;
    }

    public boolean isCurrentLevel(String sku) {
        Level thisLevel = levelForSku(sku);
        return level == thisLevel;
    }

    public Level getLevel() {
        return level;
    }

    public int resourceForSku(String fromSku) {
        // Null maps to the free SKU resource.
        if (fromSku == null) {
            return R.string.sku_basic_new;
        }
        if (skuToResId.containsKey(fromSku)) {
            return skuToResId.get(fromSku);
        } else {
            throw new AssertionError("sku " + fromSku + " is not covered");
        }
    }

    /**
     * Returns 0 when the purchased level already covers resId's level. Otherwise it looks up the
     * (purchased, resId) pair registered in the constructor. For example, purchased sku_basic with
     * target sku_premium gives sku_premium_old, and an unregistered pair throws.
     */
    public int getUpgradeResource(int resId) {
        Level purchasedLevel = levelForSku(purchasedSku);
        final Level fromLevel = levelForResource(resId);
        if (fromLevel.ordinal() > purchasedLevel.ordinal()) {
            final int purchasedResourceId = resourceForSku(purchasedSku);
            final String hashedResources = hashResources(purchasedResourceId, resId);
            if (resourceByKey.containsKey(hashedResources)) {
                return resourceByKey.get(hashedResources);
            } else {
                throw new AssertionError("Unable to find resource for " + hashedResources + " (" + Integer.toHexString(purchasedResourceId) + "," + Integer.toHexString(resId) + "," + purchasedSku + ")");
            }
        } else {
            return 0;
        }
    }

    /**
     * Decimal ids joined by "_", so each ordered pair gives a distinct key and (a, b) differs from
     * (b, a).
     */
    private String hashResources(int resourceA, int resourceB) {
        return resourceA + "_" + resourceB;
    }
}
