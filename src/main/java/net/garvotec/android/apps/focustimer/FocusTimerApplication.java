package net.garvotec.android.apps.focustimer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.widget.g1_2;

import b7.e_2;

import app.billing.ProductQuery;

import app.focustimer.core.EditionManager;

import delegates.ServiceDelegate;

import f7.d0_2;
import f7.y_2;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import net.garvotec.android.commons.googleiab.billing.BillingClientLifecycle;

import provider.BillingManagerProvider;

import purchases.BillingManager;
import purchases.ProductDetails;
import purchases.PurchaseRecord;

import q7.i_2;

import services.ServiceHolder;

/**
 * Main {@link Application} class for the Focus Timer.
 */
public class FocusTimerApplication extends Application implements BillingManagerProvider<PurchaseRecord, ProductDetails> {

    @Override
    public void onCreate() {
        super.onCreate();

        g1_2.a = true;

        ServiceHolder.delegate = new ServiceDelegate();

        // Enables Crashlytics data collection and persists the choice.
        y_2 crashlyticsCore = e_2.a().a;
        Boolean enabled = Boolean.TRUE;
        d0_2 dataCollectionArbiter = crashlyticsCore.b;
        synchronized (dataCollectionArbiter) {
            if (enabled != null) {
                dataCollectionArbiter.f = false;
            }
            Boolean resolvedEnabled;
            if (enabled != null) {
                resolvedEnabled = enabled;
            } else {
                com.google.firebase.a_2 firebaseApp = dataCollectionArbiter.b;
                firebaseApp.a();
                resolvedEnabled = dataCollectionArbiter.a(firebaseApp.a);
            }
            dataCollectionArbiter.g = resolvedEnabled;
            SharedPreferences.Editor editor = dataCollectionArbiter.a.edit();
            if (enabled != null) {
                editor.putBoolean("firebase_crashlytics_collection_enabled", true);
            } else {
                editor.remove("firebase_crashlytics_collection_enabled");
            }
            // commit() writes synchronously, so the flag is on disk before the collection state
            // below is updated.
            editor.commit();
            synchronized (dataCollectionArbiter.c) {
                // Acts only when the state changes, as tracked by the boolean flag. Repeated calls
                // with the same setting do nothing here.
                if (dataCollectionArbiter.b()) {
                    if (!dataCollectionArbiter.e) {
                        dataCollectionArbiter.d.b(null);
                        dataCollectionArbiter.e = true;
                    }
                } else if (dataCollectionArbiter.e) {
                    dataCollectionArbiter.d = new h5.j_2<>();
                    dataCollectionArbiter.e = false;
                }
            }
        }

        df.a_2.b_2 releaseTree = new TimberReleaseTree();
        // Planting that shared instance into the list would make it log to itself, so it is
        // rejected.
        if (releaseTree == df.a_2.c) {
            throw new IllegalArgumentException("Cannot plant Timber into itself.");
        }
        List<df.a_2.b_2> forest = df.a_2.a;
        synchronized (forest) {
            forest.add(releaseTree);
            // The array is rebuilt under the lock. Readers that iterate it without locking, such
            // as the about screen, never see a half-updated list.
            df.a_2.b = forest.toArray(new df.a_2.b_2[forest.size()]);
        }

        i_2.a().c(true);

        // Notification channels exist only from API 26 (O); older releases skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Objects.requireNonNull(notificationManager);
            // This runs on every start. Recreating an existing channel id does not reset a sound
            // or importance the user has already changed, and a new id creates a separate channel.
            NotificationChannel channel = new NotificationChannel(
                    "session_start_end_2",
                    getString(R.string.notification_channel_name_session_start_end_notifications),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // Session start and end alerts stay silent even at default importance.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            NotificationChannel progressChannel = new NotificationChannel(
                    "session_progress",
                    getString(R.string.notification_channel_name_session_progress_notifications),
                    NotificationManager.IMPORTANCE_LOW
            );
            progressChannel.setSound(null, null);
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
        // The strings are resolved in the same order as EditionManager.SKU_IDS.
        String[] skuIds = new String[EditionManager.SKU_IDS.length];
        for (int i = 0; i < EditionManager.SKU_IDS.length; i++) {
            skuIds[i] = getString(EditionManager.SKU_IDS[i]);
        }

        return BillingClientLifecycle.Companion.getInstance(
                this,
                new ProductQuery.InAppProductQuery(skuIds),
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );
    }

    /**
     * Release log sink. Verbose lines and network timeouts or lookup failures are dropped, and
     * everything else goes to crash reporting.
     */
    public static class TimberReleaseTree extends df.a_2.b_2 {

        @Override
        public void g(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE) {
                return;
            }

            // These connectivity failures are dropped so ordinary network trouble creates no
            // reports.
            if (t instanceof SocketTimeoutException || t instanceof UnknownHostException) {
                return;
            }

            // Priorities outside DEBUG to ASSERT fall through without any action.
            switch (priority) {
                case Log.DEBUG:
                case Log.INFO:
                case Log.WARN:
                case Log.ERROR:
                    e_2.a().b(message);
                    break;
                // Only ASSERT also records an exception. Without a throwable, a new AssertionError
                // is passed so a stack trace is still captured.
                case Log.ASSERT:
                    e_2.a().b(message);
                    e_2 crashlytics = e_2.a();
                    if (t != null) {
                        crashlytics.c(t);
                    } else {
                        crashlytics.c(new AssertionError());
                    }
                    break;
            }
        }
    }
}
