/*
 * Base activity that picks a theme and an optional forced locale before the window is built,
 * reports the screen to Firebase Analytics and sets up the Up arrow. onCreate applies the theme
 * and locale before super.onCreate, because a theme set afterwards does not reach views that are
 * already inflated. While resumed, the activity listens to the default shared preferences and
 * posts a UiRunnable when the color theme or forced-locale key changes. onResume registers that
 * listener and onPause unregisters it, so a paused screen gets no callbacks.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.util2.CommonUtils;
import app.focustimer.core.PreferencesHelper;
import timber.log.Timber;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.activity.SettingsActivity;
import net.garvotec.android.apps.focustimer.activity.StudentDiscountActivity;
import theme.ThemeHelper;

public abstract class BaseThemedActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Assigned in onCreate after super.onCreate, so it is null before then.
     */
    public FirebaseAnalytics analytics;

    /** Whether the action bar of a screen other than MainActivity shows the Up arrow. */
    public final boolean homeAsUpEnabled;

    /**
     * Subclasses pass false to hide the Up arrow; MainActivity's action bar is never touched,
     * whatever value it passes.
     */
    public BaseThemedActivity(boolean homeAsUpEnabled) {
        this.homeAsUpEnabled = homeAsUpEnabled;
    }

    public BaseThemedActivity() {
        this(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        boolean isMainActivity = this instanceof MainActivity;
        boolean isSettingActivity = this instanceof SettingsActivity;
        boolean isTopLevelScreen = isTopLevelScreen();
        boolean isStudentDiscountActivity = this instanceof StudentDiscountActivity;

        // The stored color-theme string becomes a theme id, which each ThemeHelper getter maps to
        // a screen-specific style.
        int currentTheme = ThemeHelper.valueOfTheme(PreferencesHelper.getStringPreferenceByKey(this,
                getString(R.string.preferences_key_color_theme)));

        // The checks run in this order, so a StudentDiscountActivity always gets its own theme,
        // and isTopLevelScreen only counts for classes that are none of the three named
        // activities.
        if (isStudentDiscountActivity) {
            setTheme(ThemeHelper.getStudentDiscountTheme(currentTheme));
        } else if (isMainActivity) {
            setTheme(ThemeHelper.getMainTheme(currentTheme));
        } else if (isSettingActivity) {
            setTheme(ThemeHelper.getSettingsTheme(currentTheme));
        } else if (isTopLevelScreen) {
            setTheme(ThemeHelper.getTopLevelScreenTheme(currentTheme));
        } else {
            setTheme(ThemeHelper.getDefaultTheme(currentTheme));
        }

        final Locale forcedLocale = CommonUtils.getForcedLocale(this);

        // With no forced locale the configuration is left as it is; otherwise the base resources
        // switch to that locale and the manifest label is applied again from the updated
        // resources.
        if (forcedLocale != null) {
            final Resources resources = getBaseContext().getResources();
            Configuration config = resources.getConfiguration();
            config.locale = forcedLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
            applyActivityLabel();
        }

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, getScreenName(), null /* class override */);

        if (!isMainActivity) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
            }
        }
    }

    public String getScreenName() {
        return null;
    }

    public boolean isTopLevelScreen() {
        return false;
    }

    /**
     * Reads this activity's label resource from the manifest and sets it as the action bar title;
     * a labelRes of 0 means the entry has no label of its own, so the title stays unchanged.
     */
    public void applyActivityLabel() {
        PackageManager pm = getPackageManager();
        try {
            ActivityInfo ai = pm.getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (ai.labelRes != 0) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(ai.labelRes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Should never happen");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity, which returns to whatever sits below it on the back
        // stack rather than starting a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferencesHelper.getDefaultPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        PreferencesHelper.getDefaultPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the color theme and forced-locale keys react. The 5 ms delay makes the UiRunnable
        // run after this callback has returned.
        if (getString(R.string.preferences_key_color_theme).equals(key) || getString(R.string.preferences_key_forced_locales).equals(key)) {
            new Handler().postDelayed(new UiRunnable(this), 5L);
        }
    }

}
