/*
 * Tracks which paid edition the user owns and answers upgrade questions from it. One instance,
 * built on first use, maps SKU text to string resource ids, gives each id an Edition, and keeps a
 * table from (owned id, wanted id) pairs to the id to offer. The owned SKU is kept in private
 * shared preferences, and its Edition is recomputed whenever the SKU is set directly or chosen
 * from a set of purchases. checkPaidVersion is the gate for UI actions: it runs a callback when
 * the edition suffices, or shows an upgrade dialog.
 */
package app.focustimer.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.appcompat.app.AlertDialog;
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
public class EditionManager {
    /**
     * Written only by getInstance and never cleared.
     */
    private static EditionManager instance;
    /**
     * Set by the constructor to the text of sku_basic_new. updateLevelFromPurchase uses it when no
     * SKU is stored.
     */
    public static String freeSku;
    /**
     * Only SKUs listed here are recognized. resourceForSku throws for any other string.
     */
    public static final int[] SKU_IDS = new int[]{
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
        return discountedSkus.get(fromResource, 0);
    }

    /**
     * Comparisons use ordinal(), so declaration order is the ranking FREE < BASIC < STANDARD <
     * PREMIUM. Reordering changes every upgrade check.
     */
    public enum Edition {
        FREE, BASIC, STANDARD, PREMIUM
    }

    /**
     * The constructor always overwrites this through updateLevelFromPurchase.
     */
    public Edition edition = Edition.BASIC;
    /**
     * Insertion order matters: editionOfSkuId walks this map in put order, FREE then BASIC,
     * STANDARD and PREMIUM, and returns the first match.
     */
    private final Map<Edition, Collection<Integer>> skusByLevel = new LinkedHashMap<>();
    /**
     * SKU text as read from resources, mapped to its resource id. If two ids resolved to the same
     * text, only the later one would remain.
     */
    private final Map<String, Integer> skuToResId = new HashMap<>();
    /**
     * Keyed by hashResources(from, to). Each value is the resource id of the SKU to offer for that
     * upgrade.
     */
    public final Map<String, Integer> upgrades = new HashMap<>();
    /**
     * Written by putUpgradePath and read by getUpgradePath; getUpgradeResource does not use it.
     */
    public final SparseIntArray discountedSkus = new SparseIntArray();

    private final SharedPreferences prefs;
    private static final String DFM_PREF_PURCHASED_SKU = "hhfsdkhf";

    /**
     * uctx resolves the SKU strings and opens the preferences through its application context.
     * uctx itself is not stored.
     */
    private EditionManager(Context uctx) {
        for (int skuResId : SKU_IDS) {
            skuToResId.put(uctx.getString(skuResId), skuResId);
        }
        // freeSku is static but set here, so it stays null until the first getInstance call.
        freeSku = uctx.getString(R.string.sku_basic_new);
        prefs = uctx.getApplicationContext().getSharedPreferences("hJxh", Context.MODE_PRIVATE);
        // The stored SKU is read before the level tables below exist; its level is computed only
        // at the end.
        currentSku = prefs.getString(DFM_PREF_PURCHASED_SKU, null);
        // levelForResource returns the first level whose list holds an id, so each SKU resource
        // belongs in exactly one list.
        skusByLevel.put(Edition.FREE, Collections.singletonList(R.string.sku_basic_new));
        skusByLevel.put(Edition.BASIC, Collections.singletonList(R.string.sku_basic));
        skusByLevel.put(Edition.STANDARD, Arrays.asList(R.string.sku_premium_reporting_new, R.string.sku_premium_reporting, R.string.sku_premium_settings_new));
        skusByLevel.put(Edition.PREMIUM, Arrays.asList(R.string.sku_premium, R.string.sku_premium_old, R.string.sku_premium_settings));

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
        discountedSkus.put(fromSku, toSku);
    }

    private void registerResourceMapping(int fromResource, int toResource) {
        // The offered SKU is the target itself.
        registerResource(fromResource, toResource, toResource);
    }

    /**
     * The key is the pair (fromResource, toResource), and getUpgradeResource returns newResource
     * for it. A pair registered twice throws while the singleton is being built.
     */
    private void registerResource(int fromResource, int toResource, int newResource) {
        final String key = hashResources(fromResource, toResource);
        if (upgrades.containsKey(key)) {
            // AssertionError is an Error, so it escapes the constructor. getInstance then leaves
            // instance null and fails the same way on the next call.
            throw new AssertionError("Key " + key + " is configured twice");
        }
        upgrades.put(key, newResource);
    }

    /**
     * An unknown stored SKU makes editionOfSku throw AssertionError from skuResId, and during
     * construction that aborts getInstance.
     */
    private void updateLevelFromPurchase() {
        // With no stored SKU the level is FREE, and purchasedSku holds the free SKU in memory
        // only; it is not written to prefs.
        if (currentSku == null) {
            edition = Edition.FREE;
            currentSku = freeSku;
        } else {
            edition = editionOfSku(currentSku);
        }
    }

    /**
     * After construction this holds the free SKU when nothing was stored. updateFromPurchases
     * leaves it null when no paid SKU is found, and both editionOfSku and skuResId treat null as
     * the free SKU.
     */
    public String currentSku;

    /**
     * Synchronized so that only one instance is built. The Context of the first call is the one
     * used to read strings and prefs.
     */
    public static synchronized EditionManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new EditionManager(ctx);
        }
        return instance;
    }

    /**
     * apply() changes the stored value in memory at once and writes it to disk asynchronously.
     */
    public void setPurchasedSku(String sku) {
        // The SKU is persisted before its level is computed. An SKU not in skuResIds then throws
        // from the level lookup.
        currentSku = sku;
        prefs.edit().putString(DFM_PREF_PURCHASED_SKU, currentSku).apply();
        updateLevelFromPurchase();
    }

    public boolean isUpgradeRequired(int resId) {
        // True when the resource's level ranks above the current level. An id listed in no level
        // throws AssertionError.
        final Edition level = editionOfSkuId(resId);
        if (level != null) {
            return level.ordinal() > this.edition.ordinal();
        } else {
            throw new AssertionError("Internal error: 0x" + Integer.toHexString(resId) + " cannot be converted to level");
        }
    }

    /**
     * Returns true when the level has increased
     */
    public boolean updateFromPurchases(Set<String> purchasedSkus) {
        // Keeps the highest-level SKU, and on a tie the first one iterated. An empty set or only
        // free SKUs sets FREE with a null SKU, and putString with null removes the stored key. The
        // level is replaced even when it drops, but true is returned only when it rises.
        Edition highestLevel = Edition.FREE;
        String highestLevelSku = null;
        // An unknown SKU in the set throws before anything is changed. For example, {sku_basic,
        // sku_premium_reporting} gives STANDARD with sku_premium_reporting, and returns true when
        // the old level was FREE or BASIC.
        for (String purchasedSku : purchasedSkus) {
            final Edition purchasedLevel = editionOfSku(purchasedSku);
            // Strict >, so FREE SKUs never become highestLevelSku. The outcome does not depend on
            // the set's iteration order unless two SKUs share the highest level.
            if (purchasedLevel.ordinal() > highestLevel.ordinal()) {
                highestLevel = purchasedLevel;
                highestLevelSku = purchasedSku;
            }
        }

        boolean levelChanged = highestLevel.ordinal() > this.edition.ordinal();
        this.edition = highestLevel;
        this.currentSku = highestLevelSku;
        prefs.edit().putString(DFM_PREF_PURCHASED_SKU, currentSku).apply();
        return levelChanged;
    }

    /**
     * Run by checkPaidVersion when access is allowed.
     */
    public interface Callback {
        void onAllowed();
    }

    public static void checkPaidVersion(final Activity act, final int requestCode, final Edition requiredLevel, final Callback callback, boolean disable) {
        // getInstance builds the singleton from act on the first call.
        Edition currentLevel = EditionManager.getInstance(act).getLevel();
        Timber.d("checkPaidVersion: %s, %s, %b", currentLevel, requiredLevel, disable);
        // The callback runs only when the current level is enough or disable is true. Otherwise an
        // upgrade dialog is shown and the callback is not run.
        if (!disable && (currentLevel.ordinal() < requiredLevel.ordinal())) {
            // The callback is not kept, so nothing in this method runs it after the dialog closes.
            // Cancel only dismisses the dialog.
            new AlertDialog.Builder(act)
                    .setTitle(R.string.dialog_title_premium_upgrade)
                    .setMessage(act.getResources().getString(R.string.dialog_body_premium_upgrade, act.getString(R.string.flavor_name_premium), act.getString(R.string.flavor_name_premium_reporting)))
                    .setPositiveButton(R.string.button_upgrade_now, new UpgradeClickListener(act, requestCode))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            callback.onAllowed();
        }
    }

    private static void openUpgradeScreen(Activity act, int requestCode, DialogInterface dialog, int which) {
        final Intent intent = UpgradeActivity.createIntent(act);
        // The result comes back to act's onActivityResult with requestCode.
        act.startActivityForResult(intent, requestCode);
    }

    public Edition editionOfSku(String sku) {
        // Null or blank means FREE. Any other SKU missing from skuResIds throws.
        if (sku == null || (sku.trim().isEmpty())) {
            return Edition.FREE;
        } else {
            // Every id in SKU_IDS belongs to one level list, so a recognized SKU always gets a
            // non-null Edition here.
            return editionOfSkuId(skuResId(sku));
        }
    }

    /**
     * Returns null for an id in no level. getUpgradeResource calls ordinal() on the result, so it
     * needs a known id.
     */
    public Edition editionOfSkuId(int resId) {
        // The lists are checked in order. An id placed in two lists would get the lower level,
        // because FREE is checked first.
        for (Map.Entry<Edition, Collection<Integer>> levelEntry : skusByLevel.entrySet()) {
            if (levelEntry.getValue().contains(resId)) {
                return levelEntry.getKey();
            }
        }
        return null;
    }

    /**
     * Compares levels, not SKUs. Different SKUs of the same edition, such as sku_premium and
     * sku_premium_old, both count as current.
     */
    public boolean isCurrentLevel(String sku) {
        Edition thisLevel = editionOfSku(sku);
        return edition == thisLevel;
    }

    public Edition getLevel() {
        return edition;
    }

    public int skuResId(String fromSku) {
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
        // currentSku may be null after updateFromPurchases; both lookups treat it as the free SKU.
        // For example, a null SKU asking for sku_premium makes the pair (sku_basic_new,
        // sku_premium), which offers sku_premium.
        Edition purchasedLevel = editionOfSku(currentSku);
        final Edition fromLevel = editionOfSkuId(resId);
        // An equal or lower target level needs no upgrade and gives 0.
        if (fromLevel.ordinal() > purchasedLevel.ordinal()) {
            final int purchasedResourceId = skuResId(currentSku);
            final String hashedResources = hashResources(purchasedResourceId, resId);
            if (upgrades.containsKey(hashedResources)) {
                return upgrades.get(hashedResources);
            } else {
                // For example, with only the free SKU, asking for sku_premium_reporting finds no
                // entry, because only sku_premium_reporting_new is registered from the free SKU,
                // and so it throws.
                throw new AssertionError("Unable to find resource for " + hashedResources + " (" + Integer.toHexString(purchasedResourceId) + "," + Integer.toHexString(resId) + "," + currentSku + ")");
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
