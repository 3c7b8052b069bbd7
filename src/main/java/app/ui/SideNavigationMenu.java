/*
 * Menu for a side navigation view that refreshes the view's selected-item colours before running
 * any item's action.
 */
package app.ui;

import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;

import net.garvotec.android.apps.focustimer.view.SideNavigationView;

public class SideNavigationMenu extends MenuBuilder {

    public final SideNavigationView navigationView;

    // Constructor.
    public SideNavigationMenu(SideNavigationView view, Context context) {
        super(context);
        this.navigationView = view;
    }

    //Overriding MenuBuilder.performIdentifierAction method.
    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // Colours are updated for every id, even one that findItem does not resolve, and before
        // the item action runs.
        SideNavigationView.updateSelectedItemColors(this.navigationView, id);
        return performItemAction(findItem(id), flags);
    }
}
