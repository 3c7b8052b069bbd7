/*
 * Holds two untyped slots that callers cast to what they need. The no-argument constructor seeds
 * cache with an empty insertion-ordered map of int defaults. prefKey scopes a key to one widget,
 * and getIntDefault reads that map.
 */
package menu

import android.content.Context
import android.view.MenuItem
import android.view.SubMenu
import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenuItem
import androidx.core.internal.view.SupportSubMenu
import java.util.LinkedHashMap

abstract class MenuWrapper {
    // Menu item wrappers, or the shared preferences
    var menuItemMap: Any? = null
    // Int defaults by key, or the sub menu wrappers
    var cache: Any? = null
    var context: Context? = null

    constructor() {
        cache = LinkedHashMap<String, Int>()
    }

    constructor(context: Context?) {
        this.context = context
    }

    /**
     * For example, key "bg" and widgetId 5 give "bg_5".
     */
    fun prefKey(key: String, widgetId: Int): String {
        return key + "_" + widgetId
    }

    /**
     * Needs cache to hold a Map, so the context constructor alone is not enough; a key missing
     * from the map throws rather than falling back.
     */
    fun getIntDefault(key: String?): Int {
        val defaults = cache as Map<*, *>
        if (defaults.containsKey(key)) {
            return defaults[key] as Int
        }
        throw UnsupportedOperationException("Missing int defaults for key " + key)
    }
}
