/*
 * Keeps a static cache of preference values in step with SharedPreferences changes. keyResIds maps
 * a preference key to an integer id, and defaultValues holds the current value under that id. On
 * each change the listener looks up the id, re-reads the key with the getter that matches the
 * cached value's type, and stores the result back. Keys missing from the map are skipped, with a
 * logged error unless they start with a prefix in keyPrefixes. The maps must be filled before
 * changes arrive, or no key is tracked.
 */
package prefs;

import android.content.SharedPreferences;
import android.util.SparseArray;

import app.common.AppLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final ConsentPreferenceListener INSTANCE = new ConsentPreferenceListener();
    /**
     * Keyed by the integer ids from keyResIds; the class of the cached value decides which getter
     * reads the next value.
     */
    public static final SparseArray<Object> defaultValues = new SparseArray<>(20);
    public static final SparseArray<String> keyNames = new SparseArray<>();
    public static final Map<String, Integer> keyResIds = new LinkedHashMap<>();
    /**
     * Unmapped keys starting with any of these prefixes are ignored without logging.
     */
    public static final Set<String> keyPrefixes;

    static {
        String[] prefixes = {"IABTCF_"};
        LinkedHashSet<String> set = new LinkedHashSet<>(2);
        Collections.addAll(set, prefixes);
        keyPrefixes = set;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        if (key != null) {
            Integer keyStringRes = keyResIds.get(key);

            Object defaultValue;
            Object defaultValueNew;

            if (keyStringRes == null) {
                // Unmapped keys with a known prefix are ignored silently
                boolean isOfKnownPrefix;
                Iterator<String> it = keyPrefixes.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        isOfKnownPrefix = false;
                        break;
                    }
                    if (key.startsWith(it.next())) {
                        isOfKnownPrefix = true;
                        break;
                    }

                }
                if (!isOfKnownPrefix) {
                    AppLogger.wtf("Unable to find keyStringRes for key " + key + ", map is " + keyResIds);
                }
                return;
            }
            int keyStringResVal = keyStringRes.intValue();

            // Example: a cached Boolean.FALSE leads to getBoolean(key, false), so a removed key
            // falls back to the previously cached value.
            defaultValue = defaultValues.get(keyStringResVal);
            if (defaultValue instanceof Boolean) {
                defaultValueNew = Boolean.valueOf(sharedPreferences.getBoolean(key, (Boolean) defaultValue));
            } else if (defaultValue instanceof String) {
                defaultValueNew = sharedPreferences.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                defaultValueNew = Integer.valueOf(sharedPreferences.getInt(key, (Integer) defaultValue));
            } else if (defaultValue instanceof Long) {
                defaultValueNew = Long.valueOf(sharedPreferences.getLong(key, (Long) defaultValue));
            } else if (defaultValue instanceof Float) {
                defaultValueNew = Float.valueOf(sharedPreferences.getFloat(key, (Float) defaultValue));
            } else if (defaultValue == null) {
                defaultValueNew = null;
            } else {
                // Any other cached class stops processing with an exception and leaves the cache
                // unchanged.
                throw new UnsupportedOperationException("defaultValue is of unsupported class: " + defaultValue.getClass().getName());
            }
            // Both values pass through AppLogger mask before they are logged.
            AppLogger.debug("Replacing value `%s` of `%s` with `%s`", AppLogger.INSTANCE.mask(defaultValue), key,
                    AppLogger.INSTANCE.mask(defaultValueNew));
            defaultValues.put(keyStringResVal, defaultValueNew);
        } else {
            AppLogger.wtf("onSharedPreferenceChanged called with null key value");
        }
    }
}
