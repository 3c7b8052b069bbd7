/*
 * Common base that applies theme, locale and the up button as each activity is created, steered by
 * hook methods that subclasses override, and reports the screen name to Firebase Analytics. While
 * resumed, it listens to shared preferences and recreates itself when the theme or locale setting
 * changes.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.utils.ConfigUtils;
import net.garvotec.android.apps.focustimer.utils.ThemeUtils;
import net.garvotec.android.apps.focustimer.utils.Utils;

import timber.log.Timber;

/**
 * Base for activities in this App.
 * <p>
 * This class applies theme and locale based on methods which are overriden by extending classes.
 */
public abstract class BaseActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Sets the action bar title from the activity's label.
     */
    protected void applyActivityLabel() {
        PackageManager pm = getPackageManager();
        try {
            ActivityInfo info = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            // labelRes is 0 when the activity declares no label resource; then the title is left
            // alone, as it is when there is no action bar.
            if (info.labelRes != 0) {
                ActionBar actionBar = h();
                if (actionBar != null) {
                    actionBar.a(info.labelRes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d(e, "Should never happen");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        final boolean support = true;
        AppCompatDelegate.a(support);

        // Theme and locale are applied before super.onCreate, so the rest of creation already sees
        // them; the four hooks default to false.
        ThemeUtils.applyTheme(this, isDarkThemeEnabled(), isNoTitleBar(), isFullscreen(), isTranslucentNavigation());
        Locale locale = Utils.getLocale(this);
        // A null locale leaves the configuration as it is; otherwise the locale goes into the base
        // context's resources, and the label is reapplied so the title resolves in it.
        if (locale != null) {
            Resources res = getBaseContext().getResources();
            Configuration config = res.getConfiguration();

            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());

            applyActivityLabel();
        }

        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // getScreenName returns null unless a subclass overrides it.
        firebaseAnalytics.setCurrentScreen(this, getScreenName(), null);

        enableHomeUp();
    }


    protected void enableHomeUp() {
        // The up arrow leads to onOptionsItemSelected, which finishes the activity; subclasses
        // turn it off through isHomeUpEnabled.
        if (isHomeUpEnabled()) {
            ActionBar ab = h();
            if (ab != null) {
                ab.a(true);
            }
        }
    }

    protected boolean isHomeUpEnabled() {
        return true;
    }

    protected boolean isFullscreen() {
        return false;
    }

    protected boolean isDarkThemeEnabled() {
        return false;
    }

    protected boolean isNoTitleBar() {
        return false;
    }

    protected boolean isTranslucentNavigation() {
        return false;
    }

    protected String getScreenName() {
        return null;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        // Only the ThemeUtils theme key and the locale setting trigger a rebuild; other keys are
        // ignored.
        if (ThemeUtils.getThemeKey(this).equals(key) ||
            key.equals(getString(R.string.settings_key_locale))) {
            // A 5 ms delay lets this callback return before the activity is recreated.
            new Handler().postDelayed(this::recreate, 5L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means only a resumed activity reacts to
        // changes.
        ConfigUtils.getPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigUtils.getPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }
}
