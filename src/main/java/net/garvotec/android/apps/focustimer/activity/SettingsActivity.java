package net.garvotec.android.apps.focustimer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.callbacks.BaseThemedActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import consent.ConsentActivity;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

public class SettingsActivity extends BaseThemedActivity implements
        PreferencesFragment.AppSettingsProvider, ConsentActivity {

    /**
     * Prefixed with the fully qualified class name so this extra cannot collide with extras of the
     * same short name used by other activities.
     */
    public static final String EXTRA_USER_ID_KEY =
            SettingsActivity.class.getName() + ".extra." + "USER_ID";

    /** Set on the intent when a theme or language change recreates this screen. */
    public static final String EXTRA_RECREATED_FOR_CHANGE = SettingsActivity.class.getName() + ".extra.RECREATED_FOR_CHANGE";

    public ConsentInformation consentInformation;

    public String userId;

    /** Opens the settings of the signed-in user; the user id keys the settings kept in Firebase. */
    public static Intent newIntent(Context context, String userId) {
        return new Intent(context, SettingsActivity.class).putExtra(EXTRA_USER_ID_KEY, userId);
    }

    @Override
    public void setConsentInformation(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
        // Empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        userId = getIntent().getStringExtra(EXTRA_USER_ID_KEY);
        // Sets a canceled result up front, so leaving the screen without a later setResult reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        // A screen recreated for a new theme or language still reports that change.
        if (getIntent().getBooleanExtra(EXTRA_RECREATED_FOR_CHANGE, false)) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public void recreate() {
        getIntent().putExtra(EXTRA_RECREATED_FOR_CHANGE, true);
        super.recreate();
    }

    @Override
    public ConsentInformation getConsentInformation() {
        // Throws NullPointerException if asked before setConsentInformation has stored one.
        return Objects.requireNonNull(consentInformation);
    }

    @Override
    public String settingsKey() {
        return userId;
    }
}
