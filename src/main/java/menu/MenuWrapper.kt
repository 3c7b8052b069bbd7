package menu

import android.content.Context
import android.view.MenuItem
import android.view.SubMenu
import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenuItem
import androidx.core.internal.view.SupportSubMenu
import java.util.LinkedHashMap

/**
 * Each untyped field plays one of two roles, depending on which constructor was used.
 */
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
     * Wrappers are cached per item, so the same item always returns the same wrapper. Non-support
     * items are returned unchanged.
     */
    public fun wrapMenuItem(item: MenuItem): MenuItem {
        if (item is SupportMenuItem) {
            val map = menuItemMap as SimpleArrayMap<SupportMenuItem, MenuItem>?
                    ?: SimpleArrayMap<SupportMenuItem, MenuItem>().also { menuItemMap = it }
            return map.getOrDefault(item, null)
                    ?: MenuItemWrapperICS(context, item).also { map.put(item, it) }
        }
        return item
    }


    /**
     * prefKey("bg", 7) returns "bg_7".
     */
    fun prefKey(key: String, widgetId: Int): String {
        return key + "_" + widgetId
    }

    /**
     * Throws when no default is registered for the key. The cache must hold the defaults map.
     */
    fun getIntDefault(key: String?): Int {
        val defaults = cache as Map<*, *>
        if (defaults.containsKey(key)) {
            return defaults[key] as Int
        }
        throw UnsupportedOperationException("Missing int defaults for key " + key)
    }

    /**
     * Sub menus are cached the same way as menu items.
     */
    fun wrapSubMenu(submenu: SubMenu): SubMenu {
        if (submenu is SupportSubMenu) {
            val map = cache as SimpleArrayMap<SupportSubMenu, SubMenu>?
                    ?: SimpleArrayMap<SupportSubMenu, SubMenu>().also { cache = it }
            return map.get(submenu)
                    ?: SubMenuWrapperICS(context, submenu).also { map.put(submenu, it) }
        } else {
            return submenu;
        }
    }
}
