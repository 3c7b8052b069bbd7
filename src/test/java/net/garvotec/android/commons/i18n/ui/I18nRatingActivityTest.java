/*
 * Robolectric tests of I18nRatingActivity against a local TranslationRatingServer. start saves the
 * server URL in the default preferences, launches the screen with server and project extras, and
 * returns it with its rating dialog. sendRating sets the dialog's stars and presses its positive
 * button. The first test checks that zero stars is refused, and that four stars are posted as JSON
 * off the main thread and then close the screen with a thank-you toast. The second test checks the
 * close and never buttons, and a send to a server that is down.
 */
package net.garvotec.android.commons.i18n.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import net.garvotec.android.apps.focustimer.AppStarter;
import net.garvotec.android.apps.focustimer.R;
import ratingserver.TranslationRatingServer;

@RunWith(RobolectricTestRunner.class)
public class I18nRatingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen against the given server URL and returns it with its rating dialog shown. */
    private I18nRatingActivity start(String serverUrl) {
        // The ratings are posted to the URL stored under this preference key; commit() writes it
        // synchronously before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preferences_key_i18n_rating_server_url), serverUrl).commit();
        // The SERVER extra names a host under the reserved .invalid domain, which never resolves.
        // The rating still reaches the local server, so the post goes to the URL from preferences.
        Intent intent = new Intent(app, I18nRatingActivity.class)
                .putExtra("I18nRatingActivity.extra.SERVER", "ratings.invalid")
                .putExtra("I18nRatingActivity.extra.PROJECT_ID", "focus timer");
        I18nRatingActivity activity = Robolectric.buildActivity(I18nRatingActivity.class, intent).setup().get();
        AppStarter.idle();
        return activity;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void sendRating(int stars) {
        ((RatingBar) dialog().findViewById(R.id.dialog_i18n_rating_rating_bar)).setRating(stars);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Runs the main looper until the screen finishes; the answer arrives there from another thread. */
    private static void awaitFinish(I18nRatingActivity activity) throws InterruptedException {
        // Up to 1000 rounds of 10 ms sleeps, about 10 seconds, the same as the timeout of
        // takeRating.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            AppStarter.idle();
        }
        assertTrue("screen closed", activity.isFinishing());
    }

    @Test
    public void ratingIsPostedToTheServerOffTheMainThread() throws Exception {
        try (TranslationRatingServer server = TranslationRatingServer.start()) {
            I18nRatingActivity activity = start(server.getUrl());
            View notSelected = dialog().findViewById(R.id.dialog_i18n_rating_label_not_selected);
            // Zero stars leaves the dialog open and shows the not-selected hint; no rating is
            // posted.
            sendRating(0);
            assertEquals("no star: the hint shows, nothing is sent", View.VISIBLE, notSelected.getVisibility());
            assertTrue(dialog().isShowing());
            sendRating(4);
            // the main looper is not run here: the rating arrives only if it is sent off the main thread
            TranslationRatingServer.Rating rating = server.takeRating(10, TimeUnit.SECONDS);
            assertNotNull("rating posted", rating);
            // The project id "focus timer" appears with its space encoded as '+'.
            assertEquals("/v1/projects/public/en/focus+timer/ratings", rating.path);
            assertEquals("application/json", rating.contentType);
            JSONObject json = new JSONObject(rating.body);
            assertEquals(4, json.getInt("rating"));
            assertEquals("10622", json.getString("appVersion"));
            // clientId must equal the id stored under KEY_CRASHLYTICS_ID in the CrashlyticsIdUtils
            // preferences, or null if none is stored there.
            assertEquals(app.getSharedPreferences("CrashlyticsIdUtils", 0).getString("KEY_CRASHLYTICS_ID", null),
                    json.getString("clientId"));
            awaitFinish(activity);
            assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void neverCloseAndUnreachableServer() throws Exception {
        // The server is started and closed at once to get a URL on which nothing listens, so the
        // later send fails.
        TranslationRatingServer server = TranslationRatingServer.start();
        String url = server.getUrl();
        server.close();
        SharedPreferences never = app.getSharedPreferences("I18nRatingUtils", 0);

        I18nRatingActivity activity = start(url);
        // The neutral button closes the screen without setting KEY_NEVER_RATE.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppStarter.idle();
        assertTrue("close finishes", activity.isFinishing());
        assertFalse(never.getBoolean("KEY_NEVER_RATE", false));

        activity = start(url);
        // The negative button closes the screen and stores KEY_NEVER_RATE as true.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStarter.idle();
        assertTrue("never finishes", activity.isFinishing());
        assertTrue("never is remembered", never.getBoolean("KEY_NEVER_RATE", false));

        activity = start(url);
        // With nothing listening, a five-star send still closes the screen, but with the failure
        // toast instead of the thank-you toast.
        sendRating(5);
        awaitFinish(activity);
        assertEquals("Your rating could not be sent", ShadowToast.getTextOfLatestToast());
    }
}
