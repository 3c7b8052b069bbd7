/*
 * Hosts the app's main tabbed screen and decides which pane it shows: a please-wait pane first,
 * then either the requested tab after sign-in or an error or signed-out pane. The starting tab
 * comes from saved state, then the launching intent, then the timer tab, and is kept in
 * initialTabId until onSignedIn opens it. NavigationListener turns menu ids from the bottom and
 * side navigation into fragments, and showFragment swaps them into one container and records
 * currentFragmentId, which onSaveInstanceState writes back for the next onCreate. After sign-in
 * the user's remote timer settings are mirrored into local preferences and an admin flag is read
 * once to show an extra menu item. A successful result from the settings or upgrade screen
 * finishes the activity and posts a restart through handler.
 */
package net.garvotec.android.apps.focustimer.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import tokens.TokenSuccessListener;
import tokens.ErrorLogger;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import java.util.Date;
import java.util.Objects;

import app.callbacks.DelayedAction;
import app.callbacks.GoogleSignInActivity;
import callbacks.LoadingObserver;
import app.callbacks.MainDialogListener;
import app.callbacks.BillingObserver;

import app.util2.CommonUtils;
import app.focustimer.core.FirstStartTracker;
import app.focustimer.core.PreferencesHelper;

import billing.BaseBillingViewModel;

import consent.ConsentActivity;

import app.dialogs.YouMayAlsoLikeDialogFragment;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.BaseFragment;
import net.garvotec.android.apps.focustimer.fragment.GoalsFragment;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.fragment.LoggedOutStateFragment;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import net.garvotec.android.apps.focustimer.view.SideNavigationView;

import app.settings.PlayServicesErrorFragment;
import app.settings.PleaseWaitFragment;

import util2.Checks;

import analytics.AnalyticsLogger;

import timber.log.Timber;

import tabs.TabMapper;

/**
 * Main screen with the navigation between the app tabs.
 */
public class MainActivity extends GoogleSignInActivity implements YouMayAlsoLikeDialogFragment.YouMayAlsoLikeListener, ConsentActivity {

    /**
     * Bundle key holding a navigation menu id; onSaveInstanceState writes it and onCreate reads it
     * before looking at the intent.
     */
    public static final String SAVED_STATE_MENU_ID_KEY = MainActivity.class.getName() + ".savedstate." + "FRAGMENT_SHOWN_MENU_ID";

    /**
     * Intent extra holding the tab value produced by TabMapper.fromTabId; onCreate uses it as an
     * index into TabMapper.tabToOpenValues().
     */
    public static final String TAB_TO_OPEN_KEY = MainActivity.class.getName() + ".extra." + "TAB_TO_OPEN";
    /**
     * Used to restart the activity after it finishes.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    @BindView(R.id.toolbar)
    public Toolbar mToolbar;
    @BindView(R.id.bottom_navigation_new)
    public BottomNavigationView mBottomNavigation;
    @BindView(R.id.side_navigation)
    public SideNavigationView mSideNavigation;
    public AdView adView = null;
    /**
     * Menu id of the pane last committed by showFragment, 0 before the first one; showTab compares
     * against it to skip reopening the same pane.
     */
    public int currentFragmentId;
    /**
     * Kept with appSettingsListener so onDestroy can detach the listener that onSignedIn attached.
     */
    public DatabaseReference appSettingsRef;
    public ValueEventListener appSettingsListener;
    /**
     * Set by the one-time admin read in onSignedIn and read by onPrepareOptionsMenu; stays false
     * until that read reports true.
     */
    public boolean isAdmin;
    public String userId;

    public NavigationListener navigationListener;

    public boolean hasPendingStart = false;
    public BaseBillingViewModel viewModel;
    /**
     * Tab to open once sign-in succeeds; also saved instead of the wait or signed-out pane id so a
     * restore still opens a real tab.
     */
    public int initialTabId;
    public ConsentInformation consentInformation;

    /**
     * Creates an intent that starts this activity with the given tab passed in {@link #TAB_TO_OPEN_KEY}.
     *
     * @param context Context
     * @param tabToOpen Tab to open.
     * @return A configured intent
     */
    public static Intent createIntent(Context context, TabToOpen tabToOpen) {
        // The enum position plus one is passed on, so TIMER gives 1, LOG 2 and GOALS 3.
        return createIntent(context, tabToOpen.ordinal() + 1);
    }

    public static Intent createIntent(Context context, int tabToOpen) {
        final Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the activities already in the task, so this screen
        // starts fresh as its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MainActivity.TAB_TO_OPEN_KEY, TabMapper.fromTabId(tabToOpen));
        return intent;
    }

    /**
     * The tabs another screen can ask this activity to open, with the menu id that shows each.
     */
    public enum TabToOpen {
        TIMER(R.id.bottom_navigation_action_time),
        LOG(R.id.bottom_navigation_action_log),
        GOALS(R.id.bottom_navigation_action_goals);

        public final int menuId;

        TabToOpen(int menuId) {
            this.menuId = menuId;
        }
    }

    @Override
    public ConsentInformation getConsentInformation() {
        // This throws NullPointerException when read before setConsentInformation has stored one.
        return Objects.requireNonNull(consentInformation);
    }

    @Override
    public void setConsentInformation(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /**
     * Called when sign-in succeeds.
     *
     * @param user The signed in user.
     */
    @Override
    public void onSignedIn(FirebaseUser user) {

        setNavigationVisibility(View.VISIBLE);

        // Marks the chosen item in whichever navigation views exist; both are null-checked because
        // findViewById gives null when the layout lacks one.
        if (mBottomNavigation != null) {
            mBottomNavigation.getMenu().performIdentifierAction(initialTabId, 0);
        }

        if (mSideNavigation != null) {
            mSideNavigation.getMenu().performIdentifierAction(initialTabId, 0);
        }

        // showTab skips an id that is already shown, so if the menu action above has already
        // routed through navigationListener this call does nothing.
        navigationListener.showTab(this.initialTabId);

        final FirebaseDatabase db = FirebaseDatabase.getInstance();
        userId = CommonUtils.findFirebaseUid(user);
        Checks.requireUserId(userId, "mUid");
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        // getToken(false) lets Firebase return a cached installation token instead of forcing a
        // refresh; success and failure go to separate listeners.
        Task<InstallationTokenResult> installationsTokenResultTask = FirebaseInstallations.getInstance(firebaseApp).getToken(false);
        installationsTokenResultTask.addOnSuccessListener(new TokenSuccessListener(this));
        installationsTokenResultTask.addOnFailureListener(ErrorLogger.INSTANCE);

        appSettingsRef = db.getReference("appSettings/" + userId);
        // keepSynced keeps a local copy of this user's settings node current, and the listener
        // below copies each change into preferences.
        appSettingsRef.keepSynced(true);
        appSettingsListener = new SettingsSyncListener(this); // update settings as they change
        appSettingsRef.addValueEventListener(appSettingsListener);

        DatabaseReference adminsRef = db.getReference("admins/" + userId);
        // A single read, not a lasting listener: isAdmin is true only when the node has an isAdmin
        // child whose value is true, and a null snapshot gives false.
        adminsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@Nullable DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    isAdmin = dataSnapshot.hasChild("isAdmin") && dataSnapshot.child("isAdmin")
                                                                              .getValue(Boolean.class);
                } else {
                    isAdmin = false; // NOT admin
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

        });
    }

    /**
     * Called when sign-in fails.
     *
     * @param message an error message
     */
    @Override
    public void showSignInError(String message) {
        // The error text travels to LoggedOutStateFragment as an argument, and both navigation
        // views are then hidden.
        final Bundle args = new Bundle();
        args.putCharSequence(LoggedOutStateFragment.KEY_MESSAGE, message);
        LoggedOutStateFragment fragment = new LoggedOutStateFragment();
        fragment.setArguments(args);
        showFragment(fragment, R.id.bottom_navigation_action_logged_out);
        setNavigationVisibility(View.GONE);
    }

    public final void setNavigationVisibility(int visibility) {
        if (mBottomNavigation != null) {
            mBottomNavigation.setVisibility(visibility);
        }
        if (mSideNavigation != null) {
            mSideNavigation.setVisibility(visibility);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public void showFragment(@NonNull BaseFragment fragment, @IdRes int menuId) {
        // Once the activity is finishing or destroyed the fragment is not shown and only a warning
        // is logged.
        boolean destroyed = isFinishing() || isDestroyed();
        if (!destroyed) {
            // navigation is visible only for fragments shown to logged in users
            final int navVisibility = fragment.isLoggedIn() ? View.VISIBLE : View.GONE;
            if (mBottomNavigation != null) {
                mBottomNavigation.setVisibility(navVisibility);
            }
            if (mSideNavigation != null) {
                mSideNavigation.setVisibility(navVisibility);
            }
            final FragmentManager supportFragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // replace content fragment
            transaction.replace(R.id.content_fragment_container, fragment, CURRENT_FRAGMENT_TAG);
            transaction.commit();
            // Set right after commit even though commit runs the transaction later, so the id
            // reflects the pane just requested.
            currentFragmentId = menuId;
        } else {
            Timber.w("showFragment ignored");
        }
    }

    @Override
    public void onRemindLater() {
        // clear the stored first start time
        final SharedPreferences fiSta = getApplicationContext().getSharedPreferences("FiSta", Context.MODE_PRIVATE);
        // commit writes synchronously, so the getFirstStartTime call that follows already sees the
        // entry removed.
        fiSta.edit().remove("hjdsfhkhdsx").commit();
        FirstStartTracker.getFirstStartTime(this);
        AnalyticsLogger.logEvent(this, "event_if_you_like_dialog_btn_later_clicked");
    }

    /**
     * Copies the three timer lengths from the user's remote settings node into local preferences
     * each time the node changes.
     */
    public static class SettingsSyncListener implements ValueEventListener {
        public final Context appContext;

        public SettingsSyncListener(Context context) {
            // Holds the application context rather than the activity, so a listener still
            // registered with the database does not keep the activity alive.
            appContext = context.getApplicationContext();
        }

        @Override
        public void onDataChange(@Nullable DataSnapshot snapshot) {
            // A null or childless snapshot changes nothing; otherwise each length is written only
            // when present, so a node with only shortBreakLength 5 updates just that preference.
            if (snapshot != null && snapshot.getChildrenCount() > 0) {
                Integer focusedTimeLength = snapshot.child("focusedTimeLength").getValue(Integer.class);
                if (focusedTimeLength != null) {
                    PreferencesHelper.putIntPreference(appContext, R.string.preferences_key_focused_time_length,
                            focusedTimeLength);
                }
                Integer longBreakLength = snapshot.child("longBreakLength").getValue(Integer.class);
                if (longBreakLength != null) {
                    PreferencesHelper.putIntPreference(appContext, R.string.preferences_key_long_break_length,
                            longBreakLength);
                }
                Integer shortBreakLength = snapshot.child("shortBreakLength").getValue(Integer.class);
                if (shortBreakLength != null) {
                    PreferencesHelper.putIntPreference(appContext, R.string.preferences_key_short_break_length,
                            shortBreakLength);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            Timber.i("Settings update cancelled: %s", databaseError);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // store time on first run
        long firstRunDate;
        // The stored first-run date, or its configured default when unset, is compared with -1;
        // only then are the current time and the first-run version code recorded, so later
        // launches keep the first value.
        if ((firstRunDate =
                PreferencesHelper.getDefaultPreferences(this).getLong(getString(R.string.preferences_key_first_run_date),
                        (long) PreferencesHelper.getDefaultValue(this,
                                getString(R.string.preferences_key_first_run_date)))) == -1) {
            firstRunDate = System.currentTimeMillis();
            PreferencesHelper.getDefaultPreferences(this)
                    .edit()
                    .putLong(getString(R.string.preferences_key_first_run_date), firstRunDate)
                    .apply();
            PreferencesHelper.putIntPreference(this, R.string.preferences_key_first_run_version_code,
                    10622);
        }

        int initialTabId;
        // Saved state wins over the intent, so a recreated activity reopens the tab it last showed
        // rather than the one it was launched with.
        if (savedInstanceState != null) {
            initialTabId = savedInstanceState.getInt(SAVED_STATE_MENU_ID_KEY);
        } else {
            if (getIntent().hasExtra(TAB_TO_OPEN_KEY)) {
                initialTabId = TabMapper.toTabId(
                        TabMapper.tabToOpenValues()[getIntent().getIntExtra(TAB_TO_OPEN_KEY,
                                0)]);
            } else {
                // Launches without the extra open the timer tab.
                initialTabId = R.id.bottom_navigation_action_time;
            }
        }

        // Set before super.onCreate runs; onSignedIn later opens this tab and onSaveInstanceState
        // falls back to it.
        this.initialTabId = initialTabId;


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Fills mToolbar, mBottomNavigation and mSideNavigation; all code using them must run
        // after this line.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        applyActivityLabel();

        // One listener serves both navigation views, so either one changes the same
        // currentFragmentId.
        navigationListener = new NavigationListener();

        if (mBottomNavigation != null) {
            mBottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        }

        if (mSideNavigation != null) {
            mSideNavigation.setOnNavigationItemSelectedListener(navigationListener);
        }

        // The wait pane stays until the sign-in callbacks replace it with a tab, an error pane or
        // the signed-out pane.
        navigationListener.showTab(
                R.id.bottom_navigation_action_please_wait); // initial pane on app start

        // The dialog appears only once the stored first-start time plus a fixed interval lies in
        // the past, and never on an emulator.
        if (FirstStartTracker.getFirstStartTime(this) + 259200000 < System.currentTimeMillis() &&
                !CommonUtils.isEmulator()) {
            AnalyticsLogger.logEvent(
                    this, "event_if_you_like_dialog_displayed");
            final FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(YouMayAlsoLikeDialogFragment.TAG);
            // The dialog is looked up by tag first, because a recreated activity gets it back from
            // the FragmentManager and showing a new one would stack two copies.
            if (fragment == null) {
                fragment = new YouMayAlsoLikeDialogFragment();
                ((DialogFragment) fragment).show(fm, YouMayAlsoLikeDialogFragment.TAG);
            }
        }

        final SessionStats sessionStats = SessionStats.getInstance(this);
        long lastUpdatedOn = sessionStats.lastUpdatedOn;
        // For example, stats last updated longer ago than maxAgeMillis are rebuilt; newer ones are
        // only logged.
        if (lastUpdatedOn < System.currentTimeMillis() - SessionStats.maxAgeMillis) {
            // Stats older than SessionStats.maxAgeMillis are rebuilt by a foreground service,
            // which on Android 8 and later must call startForeground soon after it starts.
            final Intent intent = StatsReCalculationService.newRecalculateIntent(this);
            ContextCompat.startForegroundService(this, intent);
        } else {
            Timber.i("No need to update stats, they were updates at %s", new Date(lastUpdatedOn));
        }

        viewModel = BaseBillingViewModel.getInstance(this);
        // Both observers are tied to this activity's lifecycle, so they stop receiving updates
        // once it is destroyed.
        viewModel.loading.observe(this, new LoadingObserver(this));
        viewModel.errors.observe(this, new BillingObserver(this));
    }

    @Override
    public void onDestroy() {

        // Both are null when sign-in never completed, so nothing was registered and nothing needs
        // removing.
        if (appSettingsRef != null && appSettingsListener != null) {
            Timber.i("Removing value event listener for app settings");
            appSettingsRef.removeEventListener(appSettingsListener);
        }

        super.onDestroy();

        // The ad view is released after super.onDestroy whenever one has been set.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.activity_main_get_more_from_the_app: {
                final Intent intent = UpgradeActivity.createIntent(this);
                // This request code and the settings one below are the two that onActivityResult
                // answers with a restart.
                startActivityForResult(intent, 1478);
                return true;
            }

            case R.id.activity_main_menu_settings: {
                final Intent editSettingsIntent = SettingsActivity.newIntent(this, userId);
                startActivityForResult(editSettingsIntent, 6819);
                return true;
            }

            case R.id.activity_main_menu_about_the_app: {
                startActivity(new Intent(this, AboutTheAppActivity.class));
                return true;
            }

            case R.id.activity_main_menu_my_other_apps: {
                AnalyticsLogger.logEvent(this, "Our other apps");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // fall back to the web store when no market app can handle the intent
                if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
                return true;
            }

            case R.id.activity_main_menu_logout: {
                final Intent stopCountdownIntent = FocusProgressService.createStopCountdownIntent(this);
                // Logout first stops the running countdown and cancels its alarm, then signs out,
                // so no timer keeps running for the signed-out user.
                ContextCompat.startForegroundService(this, stopCountdownIntent);
                final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                final PendingIntent pendingIntent = TimerFragment.createFinishIntentSafe(this, this.userId, null, 0, 0, null);
                // AlarmManager.cancel removes alarms whose PendingIntent matches by
                // Intent.filterEquals, so the extras passed when building it here need not equal
                // those of the scheduled alarm.
                alarmManager.cancel(pendingIntent);
                signOut();
                return true;
            }

            case R.id.activity_main_menu_provide_feedback: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.main_activity_provide_feedback_title);
                builder.setMessage(R.string.main_activity_provide_feedback_msg);
                // MainDialogListener handles the send-email button; cancel only closes the dialog.
                builder.setPositiveButton(R.string.main_activity_provide_feedback_btn_send_email, new MainDialogListener(this));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                return true;
            }

            case R.id.activity_main_menu_web_timer_info: {
                final View contentView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_web_timer, null);
                final TextView text2 = contentView.findViewById(R.id.text2);

                final String webAppUrl = "https://app-site.example/web-app/";
                final String webApp = getString(R.string.alert_dialog_web_timer_text_2, webAppUrl);

                text2.setText(webApp);
                // LinkMovementMethod lets taps on link spans in this text be handled.
                text2.setMovementMethod(LinkMovementMethod.getInstance());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_dialog_web_timer_title);
                builder.setView(contentView);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
                return true;
            }

            case R.id.activity_main_menu_help_with_translation: {
                CharSequence message = getString(R.string.main_activity_help_with_translation_dialog_message,
                        "http://translations.example/app/ftr");
                SpannableString content = new SpannableString(message);
                // Linkify.ALL turns the web address and any other recognised patterns in the
                // message into clickable spans.
                Linkify.addLinks(content, Linkify.ALL);
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.activity_main_menu_help_with_translation);
                builder.setMessage(content);
                //noinspection ConstantConditions
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog alert = builder.create();
                alert.show();
                // Make the textview clickable. Must be called after show()
                ((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(
                        LinkMovementMethod.getInstance());
                return true;
            }

            // This item is only visible when onPrepareOptionsMenu finds isAdmin true.
            case R.id.discount_requests: {
                startActivity(new Intent(this, DiscountsManagementActivity.class));
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only settings and upgrade results are handled here; any other request code, or a result
        // other than RESULT_OK, goes to the superclass.
        if (requestCode == 6819 || requestCode == 1478) {

            Timber.i("XXX: Returned from settings activity: %d, result is %d", requestCode, resultCode);

            if (resultCode == RESULT_OK) {
                // finish and restart the main activity
                finish();
                // The restart is posted to the main looper, so it runs after this callback returns
                // and finish has been requested.
                handler.post(new DelayedAction(this));
                Timber.i("Restarting main activity");
                return;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.activity_main_main_menu, menu);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The discount item stays hidden until the admin read in onSignedIn has set isAdmin to
        // true.
        menu.findItem(R.id.discount_requests).setVisible(isAdmin);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This stores the shown tab's menu id; onCreate prefers it over TAB_TO_OPEN_KEY when
        // restoring. While the wait or signed-out pane shows, the tab still to be opened is kept.
        outState.putInt(SAVED_STATE_MENU_ID_KEY, currentFragmentId == R.id.bottom_navigation_action_please_wait
                || currentFragmentId == R.id.bottom_navigation_action_logged_out ? initialTabId : currentFragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDontShowAgain() {
        // Clears the stored first-start time and logs the choice.
        FirstStartTracker.resetFirstStartTime(this);
        AnalyticsLogger.logEvent(this, "event_if_you_like_dialog_btn_never_clicked");
    }

    @Override
    public void onRateApp() {
        final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            // The first-start time is reset only after the store opens; if no app can open the
            // market link the toast shows and the timer is left as it was.
            startActivity(marketIntent);
            FirstStartTracker.resetFirstStartTime(this);
            AnalyticsLogger.logEvent(this, "event_if_you_like_dialog_btn_ok_clicked");
        } catch (android.content.ActivityNotFoundException anfe) {
            android.widget.Toast
                    .makeText(this, "Couldn't launch the Play Store", android.widget.Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void showSignInForm() {
        // Switches to the play-services error pane; its fragment decides what it shows.
        navigationListener.showTab(R.id.bottom_navigation_action_play_services_error);
    }

    @Override
    public void prepareSignIn() {
        // Navigation is hidden and the wait pane shown while sign-in runs.
        setNavigationVisibility(View.GONE);
        navigationListener.showTab(R.id.bottom_navigation_action_please_wait);
    }

    /**
     * Maps a navigation menu id to a new pane fragment and hands it to showFragment.
     */
    public class NavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        public void showTab(int menuId) {
            // Selecting the pane already shown does nothing, so tapping Timer while the timer
            // shows keeps the current fragment and its state.
            if (currentFragmentId != menuId) {
                final BaseFragment fragment;
                switch (menuId) {

                    case R.id.bottom_navigation_action_please_wait:
                        fragment = new PleaseWaitFragment();
                        break;

                    case R.id.bottom_navigation_action_play_services_error:
                        fragment = new PlayServicesErrorFragment();
                        break;

                    case R.id.bottom_navigation_action_time:
                        fragment = new TimerFragment();
                        break;

                    case R.id.bottom_navigation_action_goals:
                        fragment = new GoalsFragment();
                        break;

                    case R.id.bottom_navigation_action_log:
                        fragment = new LogFragment();
                        break;

                    case R.id.bottom_navigation_action_logged_out:
                        fragment = LoggedOutStateFragment.newInstance("?");
                        break;

                    // Unknown ids are ignored and leave currentFragmentId unchanged.
                    default:
                        return;
                }
                showFragment(fragment, menuId); // this will set currentFragmentId
            }
        }

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            // Returns true for every item, so the navigation view marks it selected even when
            // showTab ignored its id.
            showTab(menuItem.getItemId());
            return true;
        }
    }

    @Override
    public void onConsentFormDismissed(FormError formError) {
    }
}
