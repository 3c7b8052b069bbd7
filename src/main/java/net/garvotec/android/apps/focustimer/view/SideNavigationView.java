/*
 * Inflates the bottom navigation menu into a SideNavigationMenu and builds one centred TextView
 * row per item, with the item's icon above its title. A tapped row runs its item through the menu,
 * whose callback forwards it to the listener set by setOnNavigationItemSelectedListener. Rows are
 * built once in the constructor, so items added to getMenu later get no row. Selection colours are
 * updated from outside through updateSelectedItemColors.
 */
package net.garvotec.android.apps.focustimer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ui.SideNavigationMenu;
import net.garvotec.android.apps.focustimer.R;

/**
 * Vertical navigation between the tabs, used instead of the bottom navigation where the layout
 * has room at the side. It shows the items of the bottom navigation menu, one row each, and
 * reports a tapped item like BottomNavigationView does.
 */
public class SideNavigationView extends LinearLayout {

    private final SideNavigationMenu menu;
    private BottomNavigationView.OnNavigationItemSelectedListener listener;

    public SideNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        menu = new SideNavigationMenu(this, context);
        new SupportMenuInflater(context).inflate(R.menu.bottom_navigation_main, menu);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder builder, @NonNull MenuItem item) {
                // Returns false while no listener is set, so the tap counts as not handled.
                return listener != null && listener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder builder) {
            }
        });
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(context);
            // Each row takes its item's id, which updateSelectedItemColors matches against.
            row.setId(item.getItemId());
            row.setText(item.getTitle());
            row.setTextColor(ContextCompat.getColorStateList(context, R.color.side_navigation_item));
            row.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            row.setGravity(Gravity.CENTER);
            // 24 pixels above and below; setPadding takes raw pixels.
            row.setPadding(0, 24, 0, 24);
            // performIdentifierAction with flags 0 sends the item through the menu callback set
            // above.
            row.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the row of the given menu id as selected and all other rows as not selected.
     */
    public static void updateSelectedItemColors(SideNavigationView view, int id) {
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setSelected(view.getChildAt(i).getId() == id);
        }
    }
}
