/*
 * Foreground service that redraws one app widget for each start intent. Each intent launches a
 * coroutine on the main thread; it builds the widget's RemoteViews through the provider class
 * named in the intent, applies the per-widget background colour and pushes the result to
 * AppWidgetManager. Running coroutines are tracked by generated name in a shared map, and the
 * service stops itself once the last one finishes. onCreate posts the foreground notification, and
 * onDestroy cancels every pending update and removes that notification.
 */
package net.garvotec.android.commons.widgets.service

import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import config.WidgetConfig
import app.widget.WidgetDimensions
import contexts.ContextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.debug
import logging.wtfWithThrowable
import naming.NameGenerator
import net.garvotec.android.apps.focustimer.R
import provider.AbstractAppWidgetProvider

/**
 * A [Service] for updating AppWidgets.
 */
class WidgetUpdateWidgetService : Service() {

    private val job = Job()
    /**
     * The shared Job is the parent of every launched update, so cancelling the scope in onDestroy
     * cancels them all; Main keeps map access on the same thread as onStartCommand.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Emptiness of this map decides when the service stops.
     */
    private val jobs: MutableMap<String, kotlinx.coroutines.Job> = mutableMapOf()

    private suspend fun updateWidget(providerClass: String, widgetId: Int, widgetSize: WidgetDimensions) {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // The class must have a no-argument constructor and extend AbstractAppWidgetProvider, or
        // this throws and the caller logs it.
        val appWidgetProvider = Class.forName(providerClass).newInstance() as AbstractAppWidgetProvider
        debug(
                "Updating widget %d of class %s and size %s, widgetLayout = ${appWidgetProvider.getWidgetLayoutId()}, is UI thread: %b",
                widgetId,
                providerClass,
                widgetSize,
                Looper.myLooper() == Looper.getMainLooper()
        )

        // Create an Intent to launch the widget's configuration activity
        val intent = Intent(this, appWidgetProvider.getWidgetConfigActivity())
        val appWidgetId = widgetId
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        // The widget id is the request code so each widget keeps its own PendingIntent; extras
        // alone would not tell them apart, and FLAG_UPDATE_CURRENT refreshes them.
        val pendingIntent = PendingIntent.getActivity(this, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Get the layout for the App Widget and attach an on-click listener
        // to the root layout
        val views = RemoteViews(packageName, appWidgetProvider.getWidgetLayoutId())

        if (pendingIntent != null) {
            views.setOnClickPendingIntent(appWidgetProvider.getRootLayoutId(), pendingIntent)
        }

        /// set background color of the widget
        val preferences = WidgetConfig.preferences
        // Both the context and menuItemMap slots of the config wrapper must already be set,
        // otherwise these checks throw.
        val preferencesContext = preferences.context
                ?: throw UninitializedPropertyAccessException("lateinit property applicationContext has not been initialized")
        val backgroundKey = preferencesContext.getString(R.string.widget_config_preference_widget_background)
        val sharedPreferences = preferences.menuItemMap as SharedPreferences?
                ?: throw UninitializedPropertyAccessException("lateinit property sharedPreferences has not been initialized")

        // set the color
        views.setInt(
                R.id.appwidget_container,
                "setBackgroundColor",
                sharedPreferences.getInt(preferences.prefKey(backgroundKey, widgetId), preferences.getIntDefault(backgroundKey))
        )


        // The provider fills in the views before they are pushed, because updateAppWidget sends
        // only the state present at that moment.
        appWidgetProvider.updateWidgetViewInBackgroundThread(this, appWidgetId, views, widgetSize)

        // Tell the AppWidgetManager to perform an update on the current widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
        debug(
                "Widget %d of class %s (size %s) updated, UI thread: %b",
                widgetId,
                providerClass,
                widgetSize,
                Looper.myLooper() == Looper.getMainLooper()
        )
    }

    override fun onCreate() {
        debug("[WUS] onCreate() called...")
        super.onCreate()

        val context = applicationContext
        val resources = ContextUtils.wrap(context).resources
        val builder = NotificationCompat.Builder(context, "CHANNEL_ID_WIDGET_UPDATE_SERVICE")

        builder
                .setContentTitle(resources.getString(R.string.widget_update_service_background_work_notification_title))
                .setSmallIcon(R.drawable.ic_baseline_widgets_24)
        // The notification id is reused by onDestroy to remove the notification.
        startForeground(R.id.widget_update_service, builder.build())
    }

    override fun onDestroy() {
        debug("[WUS] onDestroy() started...")
        super.onDestroy()
        // Cancelling the scope also runs each job's finally block.
        scope.cancel("Cancelled from onDestroy()")
        NotificationManagerCompat.from(applicationContext).cancel(null, R.id.widget_update_service)
        debug("[WUS] onDestroy() ended...")
    }

    override fun onBind(intent: Intent?): IBinder? {
        // ignore bindings
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent is ignored, so nothing is launched or tracked.
        if (intent != null) {
            val jobName = NameGenerator.uniqueName()
            // The block is dispatched rather than run at once, so the job is stored in the map
            // before its finally block can remove it.
            val updateJob = scope.launch {
                debug("[WUS] Job %s started...", jobName)
                try {
                    // --- update widget
                    val providerClass = intent.getStringExtra("EXTRA_PROVIDER_CLASS_NAME")
                            ?: throw AssertionError("Internal error. Activity was not called via intent created using newIntent().")
                    // Missing extras give INVALID_APPWIDGET_ID and sizes of -1.
                    val widgetId = intent.getIntExtra("EXTRA_APP_WIDGET_ID", AppWidgetManager.INVALID_APPWIDGET_ID)
                    val widgetDimension = WidgetDimensions(
                            intent.getIntExtra("EXTRA_WIDGET_WIDTH", -1),
                            intent.getIntExtra("EXTRA_WIDGET_HEIGHT", -1))
                    updateWidget(providerClass, widgetId, widgetDimension)
                    // ---
                } catch (throwable: Throwable) {
                    // Any failure is logged here so the cleanup below still runs.
                    wtfWithThrowable(throwable, "[WUS] Error updating widget from job %s", jobName)
                } finally {
                    jobs.remove(jobName)
                    debug("[WUS] Job %s removed from map", jobName)
                    if (jobs.isEmpty()) {
                        debug("[WUS] Jobs map is empty, stopping service.")
                        // Only the last job to finish stops the service; a start arriving first
                        // keeps it alive.
                        stopSelf()
                    } else {
                        debug("[WUS] Jobs map is NOT empty, continuing to run service")
                    }
                }
            }
            jobs[jobName] = updateJob
            debug("[WUS] Job %s added into jobs map", jobName)
        }

        // The system will not recreate the service after it is killed, so unfinished updates are
        // dropped.
        return START_NOT_STICKY
    }

}
