/*
 * Application entry point that sets up process-wide services once at startup and supplies the
 * billing manager. onCreate enables vector resources and turns on Crashlytics collection. It then
 * plants the release logging tree and enables offline persistence for the Realtime Database. On
 * Android 8.0 and later it also registers four notification channels. getBillingManager resolves
 * product ids from string resources and passes them to the commons billing lifecycle. The nested
 * tree forwards log lines to Crashlytics and records an exception only for assert-level calls.
 */
package net.garvotec.android.apps.focustimer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;

import app.billing.ProductQuery;

import app.focustimer.core.EditionManager;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

import provider.BillingManagerProvider;

import purchases.BillingManager;
import purchases.ProductDetails;
import purchases.PurchaseRecord;

import timber.log.Timber;

/**
 * Main {@link Application} class for the Focus Timer.
 */
public class FocusTimerApplication extends Application implements BillingManagerProvider<PurchaseRecord, ProductDetails> {

    @Override
    public void onCreate() {
        super.onCreate();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Enables Crashlytics data collection and persists the choice.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // The release tree sends log lines to crash reporting.
        Timber.plant(new TimberReleaseTree());

        // This must run before any other use of the FirebaseDatabase instance, because the SDK
        // throws if persistence is set after first use. That is why it sits early in onCreate.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // Notification channels exist only from API 26, so older versions register nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Fails at once with a NullPointerException if the service is missing, rather than
            // later on a channel call.
            Objects.requireNonNull(notificationManager);
            // Notifications refer to a channel by this id. Creating a channel whose id already
            // exists only updates its name, so repeating this on every start does not duplicate
            // channels.
            NotificationChannel channel = new NotificationChannel(
                    "session_start_end_2",
                    getString(R.string.notification_channel_name_session_start_end_notifications),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // A null sound makes this channel silent, while default importance keeps it visible in
            // the shade.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            NotificationChannel progressChannel = new NotificationChannel(
                    "session_progress",
                    getString(R.string.notification_channel_name_session_progress_notifications),
                    NotificationManager.IMPORTANCE_LOW
            );
            progressChannel.setSound(null, null);
            // Low importance plus no badge keeps the progress notification quiet and off the
            // launcher icon.
            progressChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(progressChannel);
            NotificationChannel backgroundAppProcessingChannel = new NotificationChannel(
                    "background_data_processing",
                    getString(R.string.notification_channel_name_background_data_processing_service_notification),
                    NotificationManager.IMPORTANCE_LOW
            );
            backgroundAppProcessingChannel.setSound(null, null);
            backgroundAppProcessingChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(backgroundAppProcessingChannel);

            // No setSound call is made for this channel, so it keeps the default notification
            // sound.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(
                            "other_notifications",
                            getString(R.string.notification_channel_name_other_notifications),
                            NotificationManager.IMPORTANCE_DEFAULT
                    )
            );
        }
    }

    @Override
    public BillingManager<PurchaseRecord, ProductDetails> getBillingManager() {
        // SKU_IDS holds string resource ids. Each one is resolved to its text so the query
        // receives the actual product ids.
        String[] skuIds = new String[EditionManager.SKU_IDS.length];
        for (int i = 0; i < EditionManager.SKU_IDS.length; i++) {
            skuIds[i] = getString(EditionManager.SKU_IDS[i]);
        }

        // Each call builds a fresh id array and query and passes them, with this context, to the
        // lifecycle's getInstance.
        return BillingClientLifecycle.Companion.getInstance(
                this,
                new ProductQuery.InAppProductQuery(skuIds),
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );
    }

    /**
     * Logging tree that drops verbose lines and network-error lines. It adds every other message
     * to the Crashlytics log and records an exception only at assert level.
     */
    public static class TimberReleaseTree extends Timber.Tree {

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose lines are dropped first, whatever throwable they carry.
            if (priority == Log.VERBOSE) {
                return;
            }

            // Timeouts and unknown-host errors are dropped at every priority, so even an assert
            // carrying one records nothing.
            if (t instanceof SocketTimeoutException || t instanceof UnknownHostException) {
                return;
            }

            // Debug through error only append the message to the crash log. Any throwable passed
            // with them is not recorded.
            switch (priority) {
                case Log.DEBUG:
                case Log.INFO:
                case Log.WARN:
                case Log.ERROR:
                    FirebaseCrashlytics.getInstance().log(message);
                    break;
                // Assert is the only level that records a non-fatal exception. Without a
                // throwable, a bare AssertionError is recorded instead, so the event still reaches
                // the dashboard with a stack trace.
                case Log.ASSERT:
                    FirebaseCrashlytics.getInstance().log(message);
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    if (t != null) {
                        crashlytics.recordException(t);
                    } else {
                        crashlytics.recordException(new AssertionError());
                    }
                    break;
            }
        }
    }
}
