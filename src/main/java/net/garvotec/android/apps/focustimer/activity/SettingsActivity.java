package net.garvotec.android.apps.focustimer.activity;

import android.os.Bundle;

import app.callbacks.BaseThemedActivity;

import consent.ConsentActivity;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

import settings.SettingChangeEvent;
import settings.SettingsPresenter;

public class SettingsActivity extends BaseThemedActivity implements
        PreferencesFragment.AppSettingsProvider, ConsentActivity {

    /**
     * Prefixed with the fully qualified class name so this extra cannot collide with extras of the
     * same short name used by other activities.
     */
    public static final String EXTRA_USER_ID_KEY =
            SettingsActivity.class.getName() + ".extra." + "USER_ID";

    public SettingsPresenter presenter;

    public String userId;

    @Override
    public void setPresenter(SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSettingChanged(SettingChangeEvent event) {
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
    }

    @Override
    public SettingsPresenter getPresenter() {
        // Throws NullPointerException if asked before setPresenter has stored a presenter.
        return Objects.requireNonNull(presenter);
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
