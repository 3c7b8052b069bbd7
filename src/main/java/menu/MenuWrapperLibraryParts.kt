// Holds the library-internal parts of MenuWrapper from the first version (the AppCompat menu item
// and sub menu wrapper caches), kept out of the build.
package menu

import android.view.MenuItem
import android.view.SubMenu
import androidx.collection.SimpleArrayMap
import androidx.core.internal.view.SupportMenuItem
import androidx.core.internal.view.SupportSubMenu

/**
 * Caches one wrapper per support menu item and per support sub menu in two maps, menuItemMap and
 * cache, which start null and are created on first use.
 */
abstract class MenuWrapperLibraryParts {

    /**
     * Wrappers are cached per item, so the same item always returns the same wrapper. Non-support
     * items are returned unchanged.
     */
    public fun wrapMenuItem(item: MenuItem): MenuItem {
        if (item is SupportMenuItem) {
            val map = menuItemMap as SimpleArrayMap<SupportMenuItem, MenuItem>?
                    ?: SimpleArrayMap<SupportMenuItem, MenuItem>().also { menuItemMap = it }
            // On a miss, a MenuItemWrapperICS is built around the item with context and stored
            // before it is returned.
            return map.getOrDefault(item, null)
                    ?: MenuItemWrapperICS(context, item).also { map.put(item, it) }
        }
        return item
    }

    /**
     * Sub menus are cached the same way as menu items.
     */
    fun wrapSubMenu(submenu: SubMenu): SubMenu {
        if (submenu is SupportSubMenu) {
            val map = cache as SimpleArrayMap<SupportSubMenu, SubMenu>?
                    ?: SimpleArrayMap<SupportSubMenu, SubMenu>().also { cache = it }
            // Same miss path as wrapMenuItem, with SubMenuWrapperICS stored under the
            // SupportSubMenu.
            return map.get(submenu)
                    ?: SubMenuWrapperICS(context, submenu).also { map.put(submenu, it) }
        } else {
            return submenu;
        }
    }
}
