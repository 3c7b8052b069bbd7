/*
 * Drives MainActivity through its real start-up under Robolectric and checks what a user would see
 * and what the app stores. AppStarter starts a signed-in activity, and its idle() drains posted
 * work; each check runs after that drain. The checks read the fragment in the content container,
 * toolbar menu actions, started activities and services, preferences and database nodes. The
 * Application, default preferences, FirebaseAuth, FirebaseDatabase and the EditionManager
 * singleton all outlive a single activity. Later steps in a test depend on what earlier steps left
 * there, for example signing out of Firebase only so that the next start has to sign in silently.
 */
package net.garvotec.android.apps.focustimer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import app.dialogs.YouMayAlsoLikeDialogFragment;
import app.settings.PleaseWaitFragment;
import app.focustimer.core.EditionManager;
import app.focustimer.core.PreferencesHelper;
import billing.BaseBillingViewModel;
import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.GoalsFragment;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.service.FocusProgressService;
import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    /**
     * The Robolectric application, shared by every activity built in a test, so preferences and
     * system services written during one start are still there for the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherSignsInAndShowsTheTimerTab() {
        // The controller is kept so that this activity can be paused, stopped and destroyed before
        // the second start at the end of the test.
        ActivityController<MainActivity> controller = AppStarter.startSignedIn();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof TimerFragment);
        assertEquals("25:00", ((TextView) activity.findViewById(R.id.fragment_timer_elapsed_time)).getText().toString());
        // the application made its channels, planted the release tree and switched crash reports on
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Passing the id as the assertion message makes a missing channel fail with its own name.
        for (String id : new String[]{"session_start_end_2", "session_progress", "background_data_processing", "other_notifications"}) {
            assertNotNull(id, notifications.getNotificationChannel(id));
        }
        // Both calls go through the tree the application planted. The UnknownHostException call
        // with message "offline" must not reach the Crashlytics log tag, while the enable message
        // must.
        Timber.wtf("checked");
        Timber.e(new UnknownHostException(), "offline");
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.contains("collection enabled")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().noneMatch(l -> l.msg.contains("offline")));
        // first run stored, no rate prompt yet, installation token stored for the user
        String firstRunKey = app.getString(R.string.preferences_key_first_run_date);
        // The -1 default makes a missing key fail the following check, because any stored start
        // time is positive.
        long firstRun = PreferencesHelper.getDefaultPreferences(app).getLong(firstRunKey, -1);
        assertTrue(firstRun > 0);
        assertEquals(10622, PreferencesHelper.getDefaultPreferences(app)
                .getInt(app.getString(R.string.preferences_key_first_run_version_code), 0));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(YouMayAlsoLikeDialogFragment.TAG));
        // Exactly one child is expected, so a second token write for the same user would fail the
        // test.
        assertEquals(1, AppStarter.read("notificationTokensEncoded/" + AppStarter.uid()).getChildrenCount());
        // the bottom navigation switches the tabs
        activity.findViewById(R.id.bottom_navigation_action_goals).performClick();
        // Tab switches commit fragment transactions asynchronously. Without idling, shown() would
        // still return the previous tab's fragment.
        AppStarter.idle();
        assertTrue(shown(activity) instanceof GoalsFragment);
        activity.findViewById(R.id.bottom_navigation_action_log).performClick();
        AppStarter.idle();
        assertTrue(shown(activity) instanceof LogFragment);
        activity.findViewById(R.id.bottom_navigation_action_time).performClick();
        AppStarter.idle();
        assertTrue(shown(activity) instanceof TimerFragment);
        // the next start signs in silently with the remembered account, into the tab asked for
        controller.pause().stop().destroy();
        // Only the Firebase user is signed out; the Google account stays remembered, so the new
        // activity has to sign in silently.
        FirebaseAuth.getInstance().signOut();
        MainActivity again = start(MainActivity.TabToOpen.LOG);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shown(again) instanceof LogFragment);
        // The first-run date is the same value as before, so a second start must not overwrite it.
        assertEquals(firstRun, PreferencesHelper.getDefaultPreferences(app).getLong(firstRunKey, -1));
    }

    @Test
    @Config(qualifiers = "land")
    public void sideNavigationSwitchesTheTabsInLandscape() {
        MainActivity activity = AppStarter.startSignedIn().get();
        // In landscape the bottom navigation field stays null, yet views with the same action ids
        // exist and must both switch tabs and track their selected state.
        assertNull(activity.mBottomNavigation);
        activity.findViewById(R.id.bottom_navigation_action_log).performClick();
        AppStarter.idle();
        assertTrue(shown(activity) instanceof LogFragment);
        assertTrue(activity.findViewById(R.id.bottom_navigation_action_log).isSelected());
        activity.findViewById(R.id.bottom_navigation_action_time).performClick();
        AppStarter.idle();
        assertTrue(shown(activity) instanceof TimerFragment);
        assertFalse(activity.findViewById(R.id.bottom_navigation_action_log).isSelected());
    }

    @Test
    public void signInErrorsReachTheLoggedOutPane() {
        // Uses the int overload of createIntent and runs only create(), so the PleaseWaitFragment
        // can be observed before start and resume replace it. executePendingTransactions is needed
        // because the commit is not immediate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, 1)).create();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(controller.get()) instanceof PleaseWaitFragment);
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        AppStarter.idle();
        // While no one is signed in, the bottom navigation is hidden.
        assertEquals(View.GONE, activity.mBottomNavigation.getVisibility());
        // the sign-in screen answers with an error: its code is shown
        Intent signIn = clickSignIn(activity);
        // The cancelled result carries a Status under the "googleSignInStatus" extra, which is
        // where the sign-in result is read from. runOneTask then runs the posted handling once,
        // and the pending transactions show the pane.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(10)));
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The pane message is the error string formatted with the status code, here 10.
        assertEquals(app.getString(R.string.main_activity_sign_in_error, 10), paneMessage(activity));
        AppStarter.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // a network error (7) after an earlier sign-in signs in again with the stored token
        activity = AppStarter.startSignedIn().get();
        menu(activity, R.id.activity_main_menu_logout);
        shadowOf(activity).receiveResult(clickSignIn(activity), Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(7)));
        AppStarter.idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shown(activity) instanceof TimerFragment);
        // a rotation on the signed-out pane keeps the tab asked for, which shows once signed in
        menu(activity, R.id.activity_main_menu_logout);
        // The activity is built for the LOG tab while signed out, then recreated to act as a
        // rotation. The tab must survive recreation and appear only after the sign-in below
        // completes.
        ActivityController<MainActivity> toLog = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, MainActivity.TabToOpen.LOG)).setup();
        AppStarter.idle();
        toLog.recreate();
        AppStarter.idle();
        Intent request = clickSignIn(toLog.get());
        // The sign-in hub activity is actually run, and its own result code and intent are handed
        // back, rather than faking a status.
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        shadowOf(toLog.get()).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        AppStarter.idle();
        assertTrue(shown(toLog.get()) instanceof LogFragment);
    }

    @Test
    public void appSettingsReachThePreferencesAndAdminsSeeDiscountRequests() {
        ActivityController<MainActivity> controller = AppStarter.startSignedIn();
        String uid = AppStarter.uid();
        Map<String, Object> settings = new HashMap<>();
        // Three distinct values, so each preference is matched against its own database field.
        settings.put("focusedTimeLength", 50);
        settings.put("shortBreakLength", 7);
        settings.put("longBreakLength", 20);
        FirebaseDatabase.getInstance().getReference("appSettings/" + uid).setValue(settings);
        // The database write reaches the preferences through a listener, which only fires once the
        // looper is idled.
        AppStarter.idle();
        assertEquals(50, PreferencesHelper.getIntPreference(app, R.string.preferences_key_focused_time_length));
        assertEquals(7, PreferencesHelper.getIntPreference(app, R.string.preferences_key_short_break_length));
        assertEquals(20, PreferencesHelper.getIntPreference(app, R.string.preferences_key_long_break_length));
        // For a user without the admin flag, the discount requests item is hidden.
        assertFalse(menuItemVisible(controller.get(), R.id.discount_requests));
        // admins/<uid>/isAdmin is read at sign-in
        FirebaseDatabase.getInstance().getReference("admins/" + uid + "/isAdmin").setValue(true);
        // The admin flag only takes effect on a fresh start, so this activity is torn down and a
        // new one is started.
        controller.pause().stop().destroy();
        MainActivity admin = start(MainActivity.TabToOpen.TIMER);
        assertTrue(menuItemVisible(admin, R.id.discount_requests));
        menu(admin, R.id.discount_requests);
        assertEquals(DiscountsManagementActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainMenuItemsDoTheirJobs() {
        MainActivity activity = AppStarter.startSignedIn().get();
        ShadowActivity shadow = shadowOf(activity);
        // Clears starts made during launch, so getNextStartedActivity below returns only what the
        // menu items start.
        shadow.clearNextStartedActivities();
        // settings for this user; a cancelled result keeps the screen
        menu(activity, R.id.activity_main_menu_settings);
        ShadowActivity.IntentForResult settings = forResult(activity);
        // The settings screen is started for a result with request code 6819; the test pins that
        // code.
        assertEquals(6819, settings.requestCode);
        assertEquals(AppStarter.uid(), settings.intent.getStringExtra(SettingsActivity.EXTRA_USER_ID_KEY));
        // A cancelled result must neither finish the activity nor start anything, unlike the
        // RESULT_OK upgrade result at the end of this test.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppStarter.idle();
        assertFalse(activity.isFinishing());
        assertNull(shadow.getNextStartedActivity());
        menu(activity, R.id.activity_main_menu_about_the_app);
        assertEquals(AboutTheAppActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // other apps: the web store without a market app, else the market app
        menu(activity, R.id.activity_main_menu_my_other_apps);
        // No activity resolves the market URI yet, so the web store URI is started instead.
        assertEquals("http://play.google.com/store/search?q=pub:Example Publisher", shadow.getNextStartedActivity().getDataString());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "market.app";
        market.activityInfo.name = "Store";
        String marketUri = "market://search?q=pub:Example Publisher";
        // Registers a resolver for exactly this market intent, so the second click is expected to
        // pick the market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)), market);
        menu(activity, R.id.activity_main_menu_my_other_apps);
        assertEquals(marketUri, shadow.getNextStartedActivity().getDataString());
        // feedback mail, to the premium address for the paid edition
        EditionManager editions = EditionManager.getInstance(activity);
        // EditionManager is a process-wide singleton, so its edition and SKU are saved here and
        // restored in finally. Otherwise a failed assertion would leak the paid edition into later
        // tests.
        EditionManager.Edition was = editions.edition;
        String wasSku = editions.currentSku;
        try {
            // No purchases gives the free edition; the premium SKU below gives the paid one.
            editions.updateFromPurchases(Collections.emptySet());
            Intent mail = sendFeedback(activity);
            assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Focus Timer Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            editions.updateFromPurchases(Collections.singleton(app.getString(R.string.sku_premium)));
            mail = sendFeedback(activity);
            assertArrayEquals(new String[]{"feedback+premium@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("Focus Timer Feedback [PREMIUM]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            editions.edition = was;
            editions.currentSku = wasSku;
        }
        // info dialogs
        menu(activity, R.id.activity_main_menu_web_timer_info);
        assertEquals("Open https://app-site.example/web-app/ in your browser.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text2)).getText().toString());
        menu(activity, R.id.activity_main_menu_help_with_translation);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("http://translations.example/app/ftr"));
        // logout stops the countdown, cancels the finish alarm, signs out and shows the signed-out pane
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        // A finish alarm one minute ahead (now + 60000 ms) gives logout an alarm to cancel.
        // Clearing the started services first leaves the stop-countdown intent as the next started
        // service.
        TimerFragment.scheduleFinishAlarm(app, alarms, UUID.randomUUID().toString(), AppStarter.uid(), now, now + 60000, SessionType.WORK);
        shadowOf(app).clearStartedServices();
        menu(activity, R.id.activity_main_menu_logout);
        AppStarter.idle();
        assertEquals(FocusProgressService.createStopCountdownIntent(app).getAction(), shadowOf(app).getNextStartedService().getAction());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The silent sign-in result is not ready at once, which the test takes as the Google
        // client being signed out as well.
        assertFalse(Auth.GoogleSignInApi.silentSignIn(activity.apiClient).isDone());
        assertEquals(app.getString(R.string.authentication_signed_out_successfully), paneMessage(activity));
        assertEquals(View.GONE, activity.mBottomNavigation.getVisibility());
        // upgrade: a purchase (RESULT_OK) restarts the main screen
        menu(activity, R.id.activity_main_get_more_from_the_app);
        ShadowActivity.IntentForResult upgrade = forResult(activity);
        // The upgrade screen is started for a result with request code 1478, and its RESULT_OK
        // finishes this activity and starts MainActivity again.
        assertEquals(1478, upgrade.requestCode);
        assertEquals(UpgradeActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        shadow.receiveResult(upgrade.intent, Activity.RESULT_OK, null);
        AppStarter.idle();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptAfterThreeDaysAndItsButtons() {
        // Preference file and key read by the rate prompt, holding a time stamp. Each case
        // rewrites the stamp before starting, because the previous button changed it.
        SharedPreferences firstStart = app.getSharedPreferences("FiSta", Context.MODE_PRIVATE);
        // 73 hours is one hour past three days, so the prompt is due without depending on an exact
        // boundary.
        long threeDaysAgo = System.currentTimeMillis() - 73 * 3600 * 1000L;
        // rate: opens the store page and stops the prompt
        firstStart.edit().putLong("hjdsfhkhdsx", threeDaysAgo).commit();
        MainActivity activity = clickRateButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Both "rate" and "don't show again" store the same fixed value, as asserted.
        assertEquals(9223372031670775807L, firstStart.getLong("hjdsfhkhdsx", 0));
        // don't show again
        firstStart.edit().putLong("hjdsfhkhdsx", threeDaysAgo).commit();
        clickRateButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(9223372031670775807L, firstStart.getLong("hjdsfhkhdsx", 0));
        // remind later: the three days count again from now
        firstStart.edit().putLong("hjdsfhkhdsx", threeDaysAgo).commit();
        long before = System.currentTimeMillis();
        clickRateButton(DialogInterface.BUTTON_NEUTRAL);
        // "Remind later" stores a stamp no earlier than the click, so the wait starts over.
        assertTrue(firstStart.getLong("hjdsfhkhdsx", 0) >= before);
        // without a store app only a toast shows, and the prompt stays
        firstStart.edit().putLong("hjdsfhkhdsx", threeDaysAgo).commit();
        // With activity checking on, Robolectric fails a start that no activity resolves, so
        // opening the store fails.
        shadowOf(app).checkActivities(true);
        clickRateButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Couldn't launch the Play Store", ShadowToast.getTextOfLatestToast());
        // A failed store launch leaves the stamp as it was, so the prompt is shown again on a
        // later start.
        assertEquals(threeDaysAgo, firstStart.getLong("hjdsfhkhdsx", 0));
    }

    @Test
    public void staleStatsAreRecalculatedAndBillingErrorsShow() {
        // A last-update time of 0 counts as stale, so the start launches the recalculation
        // service.
        SessionStats.getInstance(app).setLastUpdatedOn(0);
        MainActivity activity = start(MainActivity.TabToOpen.TIMER);
        assertEquals(StatsReCalculationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SessionStats.getInstance(app).setLastUpdatedOn(System.currentTimeMillis());
        start(MainActivity.TabToOpen.TIMER);
        // getNextStartedService consumed the first launch above, so null here means the start with
        // fresh stats launched no service.
        assertNull(shadowOf(app).getNextStartedService());
        // Posting to the view model's error stream is expected to show text with the error code
        // and message somewhere in the window.
        activity.viewModel.errors.setValue(new BaseBillingViewModel.ErrorInfo(3, "Billing unavailable"));
        AppStarter.idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), "Google Play Error (3/Billing unavailable)"));
    }

    /**
     * setup() runs the activity through create, start and resume; the idle then lets sign-in and
     * tab selection finish.
     */
    private MainActivity start(MainActivity.TabToOpen tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, tab)).setup().get();
        AppStarter.idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whatever fragment currently sits in the main content container, or null if there
        // is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment_container);
    }

    private static String paneMessage(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.fragment_logged_out_message)).getText().toString();
    }

    /**
     * The sign-in button must start an activity for a result with request code 7010. The returned
     * intent is used to send the sign-in result back.
     */
    private static Intent clickSignIn(MainActivity activity) {
        activity.findViewById(R.id.fragment_timer_sign_in_button).performClick();
        AppStarter.idle();
        ShadowActivity.IntentForResult request = forResult(activity);
        assertEquals(7010, request.requestCode);
        return request.intent;
    }

    /**
     * Returns null if nothing was started for a result, which fails later in the caller.
     */
    private static ShadowActivity.IntentForResult forResult(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities(); // the same start, also in the plain list
        return request;
    }

    private static void menu(MainActivity activity, int itemId) {
        // performIdentifierAction returns false when nothing handled the item id, so a missing or
        // unhandled item fails here.
        assertTrue(activity.mToolbar.getMenu().performIdentifierAction(itemId, 0));
        AppStarter.idle();
    }

    private static boolean menuItemVisible(MainActivity activity, int itemId) {
        // Invalidating and idling makes the menu be prepared again, so visibility reflects the
        // current admin flag.
        activity.invalidateOptionsMenu();
        AppStarter.idle();
        return activity.mToolbar.getMenu().findItem(itemId).isVisible();
    }

    /**
     * Confirms the feedback dialog and then unwraps the mail intent from the chooser that was
     * started.
     */
    private static Intent sendFeedback(MainActivity activity) {
        menu(activity, R.id.activity_main_menu_provide_feedback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private MainActivity clickRateButton(int which) {
        // A fresh start is needed because the prompt is looked up by tag right after the activity
        // starts. Without the prompt fragment the cast would fail with a NullPointerException.
        MainActivity activity = start(MainActivity.TabToOpen.TIMER);
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(YouMayAlsoLikeDialogFragment.TAG);
        ((AlertDialog) prompt.getDialog()).getButton(which).performClick();
        AppStarter.idle();
        return activity;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly. The
     * loop condition checks for ViewGroup, so a plain view runs the loop zero times.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
