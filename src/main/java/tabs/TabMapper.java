/*
 * Static helpers between MainActivity.TabToOpen constants, the 1-based tab numbers callers use and
 * the navigation menu ids.
 */
package tabs;

import net.garvotec.android.apps.focustimer.activity.MainActivity;

/**
 * Maps the tabs MainActivity can open to the int carried in its intent extra and back to the
 * menu id of the tab. Callers name a tab by number: ordinal + 1 (1 = TIMER, 2 = LOG, 3 = GOALS).
 */
public final class TabMapper {

    private TabMapper() {
    }

    /**
     * Turns a tab number (ordinal + 1) into the ordinal stored in the intent extra.
     */
    public static int fromTabId(int tabToOpen) {
        // Tab number 2 gives values()[1], whose ordinal is 1, so the result is always tabToOpen -
        // 1. A number below 1 or above the count of constants throws
        // ArrayIndexOutOfBoundsException.
        return MainActivity.TabToOpen.values()[tabToOpen - 1].ordinal();
    }

    public static MainActivity.TabToOpen[] tabToOpenValues() {
        return MainActivity.TabToOpen.values();
    }

    /**
     * Returns the navigation menu id that shows the given tab.
     */
    public static int toTabId(MainActivity.TabToOpen tabToOpen) {
        return tabToOpen.menuId;
    }
}
