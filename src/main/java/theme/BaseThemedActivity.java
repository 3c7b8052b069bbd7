/*
 * Activity base that picks a theme before the parent's onCreate runs and tints the support action
 * bar with the theme's primary color. Two flags set through the constructors choose between the
 * default theme and the main no-action-bar theme.
 */
package theme;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;

import app.common.AppLogger;

import net.garvotec.android.apps.focustimer.R;

public abstract class BaseThemedActivity extends app.callbacks.BaseThemedActivity {
    /**
     * Fixed at construction. onCreate reads these flags to choose the theme and to decide whether
     * to style the action bar.
     */
    public final boolean hasActionBar;
    public final boolean noActionBar;

    // Each set bit of defaultsMask replaces the matching argument with its default value.
    public BaseThemedActivity(boolean homeAsUpEnabled, boolean hasActionBar, boolean noActionBar, int defaultsMask) {
        // Bit 1 forces homeAsUpEnabled to true, and bits 2 and 4 force the two action-bar flags to
        // false. Mask 7 from the no-arg constructor gives super(true) with both flags false.
        super((defaultsMask & 1) != 0 ? true : homeAsUpEnabled);
        this.hasActionBar = (defaultsMask & 2) != 0 ? false : hasActionBar;
        this.noActionBar = (defaultsMask & 4) != 0 ? false : noActionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeHelper.apply(this);
        final int currentTheme = ThemeHelper.currentTheme(this);
        final int themeResId;
        // The main theme is used only when noActionBar is true and hasActionBar is false. With
        // both flags false, as every shown convenience constructor leaves them, the default theme
        // applies.
        if (hasActionBar || !noActionBar) {
            themeResId = ThemeHelper.getDefaultTheme(currentTheme);
            AppLogger.debug("Returning theme %d", themeResId);
        } else {
            themeResId = ThemeHelper.getMainTheme(currentTheme);
            AppLogger.debug("Returning NoActionBar theme");
        }
        // setTheme runs before super.onCreate so the parent creates its views with this theme.
        setTheme(themeResId);

        if (!noActionBar) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                Resources.Theme theme = getTheme();
                TypedValue value = new TypedValue();
                // With resolveRefs true, value.data holds the final color. A theme lacking
                // colorPrimary throws here instead of tinting the bar with garbage.
                if (!theme.resolveAttribute(R.attr.colorPrimary, value, true)) {
                    throw new UnsupportedOperationException(
                            String.format("Unable to resolve attribute 0x%08x", R.attr.colorPrimary));
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(value.data));
            }
        }

        // The parent's onCreate runs last, after the theme and action bar are set.
        super.onCreate(savedInstanceState);
    }

    public BaseThemedActivity() {
        this(false, false, false, 7);
    }

    public BaseThemedActivity(boolean homeAsUpEnabled) {
        // Mask 6 keeps the caller's homeAsUpEnabled and forces both flags false, so this
        // constructor also gets the default theme.
        this(homeAsUpEnabled, false, false, 6);
    }
}
