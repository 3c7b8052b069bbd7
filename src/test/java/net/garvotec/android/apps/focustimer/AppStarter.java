/*
 * Robolectric helpers that drive the real app flow and the Firebase database in tests. Nearly
 * every step ends with idle, because Firebase and Task callbacks arrive only when the main looper
 * runs; without it, reads return null and results look missing. startSignedIn chains the launcher,
 * the main screen, the sign-in button and the sign-in screen's result. It fails with an assertion
 * message at the first step that does not happen.
 */
package net.garvotec.android.apps.focustimer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.garvotec.android.apps.focustimer.activity.MainActivity;
import net.garvotec.android.apps.focustimer.activity.SplashActivity;

/** Test helper: starts the app as a user does, from the launcher through the sign-in stand-in. */
public final class AppStarter {

    private AppStarter() {
    }

    /** Runs what is queued on the main looper (database and Task callbacks arrive there). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; ButterKnife takes the next tap only after the main looper has run. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** The screen goes to the background, its state saved, and the user comes back to it. */
    public static void toBackgroundAndBack(ActivityController<?> controller) {
        // Pause, save and stop run in the order Android uses; restart and resume then bring back
        // the same instance, so the Bundle is never restored into a new activity.
        controller.pause().saveInstanceState(new Bundle()).stop();
        controller.restart().resume();
        idle();
    }

    /** The launcher hands over to the main screen, which shows the signed-out pane; "Sign in" signs in. */
    public static ActivityController<MainActivity> startSignedIn() {
        // Called first, so clicks work even if an earlier test left ButterKnife disabled.
        enableButterKnifeClicks();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Returns the intent the splash started without running it; the main screen is then built
        // from it by hand.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher starts the main screen", main);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        idle();
        MainActivity activity = controller.get();
        View signIn = activity.findViewById(R.id.fragment_timer_sign_in_button);
        assertNotNull("the signed-out pane shows its sign-in button", signIn);
        signIn.performClick();
        idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the sign-in button starts the sign-in screen", request);
        // The activity class is taken from the intent's component, so the helper follows whichever
        // screen the button starts.
        Activity signInScreen = Robolectric.buildActivity(signInActivityClass(request.intent), request.intent).setup().get();
        // Hands the sign-in screen's result code and data back as if it had finished, which runs
        // MainActivity's onActivityResult.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
        idle();
        assertNotNull("signed in", FirebaseAuth.getInstance().getCurrentUser());
        return controller;
    }

    /**
     * ButterKnife ignores clicks until a task it posts after a click runs on the main looper;
     * Robolectric drops queued tasks between tests, so a test that ended right after a click would
     * leave every later click of the run ignored.
     */
    public static void enableButterKnifeClicks() {
        try {
            // The field is static, so null is passed as the target to setBoolean.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes a test failure, instead of leaving clicks off
            // without notice.
            throw new AssertionError(e);
        }
    }

    /** Writes the value at the path and runs the callbacks it queues. */
    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** What the database holds at the path, read once. */
    public static DataSnapshot read(String path) {
        // A one-element array holds the snapshot, because the anonymous listener cannot assign a
        // local variable.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            // A cancelled read leaves the result null.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // Null when the listener did not fire during idle, for example after a cancelled read.
        return result[0];
    }

    /** The signed-in user's id. */
    public static String uid() {
        // Throws NullPointerException when no user is signed in.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> signInActivityClass(Intent intent) {
        try {
            // The unchecked cast assumes the component names an Activity.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test at once.
            throw new AssertionError(e);
        }
    }
}
