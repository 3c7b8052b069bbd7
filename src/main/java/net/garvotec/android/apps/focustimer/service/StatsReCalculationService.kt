/*
 * A foreground service that recalculates session statistics when asked through an intent action,
 * and stops when its notification's cancel action is pressed. A recalculation needs a stored
 * sign-in token. It marks the stats as refreshing, updates the widget, then signs in to Firebase
 * with a Google credential and hands the failure, cancel and success outcomes to three main-thread
 * listeners. With no token, resetStats clears the stats and stops the service. The companion
 * object holds the action strings, the intent factory and date and total helpers.
 */
package net.garvotec.android.apps.focustimer.service

import actions.SignInSuccessListener
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import app.focustimer.core.SessionStatistics
import app.focustimer.core.SessionStatistics.DayStats
import app.focustimer.core.PendingIntents.createServicePendingIntent
import app.focustimer.core.PreferencesHelper.getStringPreferenceByKey
import app.util2.CommonUtils.sendWidgetUpdate
import app.eventstore.ContextualAction
import app.eventstore.DelegatingAction
import timber.log.Timber
import net.garvotec.android.apps.focustimer.R
import net.garvotec.android.apps.focustimer.utils.DataFormatter.roundToMinutes
import java.util.Calendar
import java.util.Date

class StatsReCalculationService : Service() {
    /**
     * Clears the refreshing flag, saves null for records 1 to 3, refreshes the widget and stops
     * the service.
     * It also marks the stats as updated now, so the widget update does not start this service again.
     */
    fun resetStats(stats: SessionStats) {
        stats.refreshing = false
        stats.setLastUpdatedOn(System.currentTimeMillis())
        stats.saveRecord(1, null)
        stats.saveRecord(2, null)
        stats.saveRecord(3, null)
        sendWidgetUpdate(this, 0, StatsWidgetProvider::class.java)
        stopSelf()
    }

    fun showForegroundNotification() {
        // keep the service in the foreground, with an action that stops it
        val builder = NotificationCompat.Builder(this, "background_data_processing")
        builder.setContentTitle(getString(R.string.service_stats_recalculation_title))
        builder.setSmallIcon(R.drawable.ic_more_horiz_black_24dp)
        val buttonLabel = getString(android.R.string.cancel)
        // This intent comes back through onStartCommand as ACTION_STOP_SERVICE, which calls
        // stopSelf. FLAG_UPDATE_CURRENT reuses the same PendingIntent on repeated calls.
        val serviceIntent = Intent(this, StatsReCalculationService::class.java)
        serviceIntent.action = ACTION_STOP_SERVICE
        builder.addAction(R.drawable.ic_close, buttonLabel, createServicePendingIntent(this, 7165, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        val notification = builder.build()
        // Runs on every create and start command; using the same id replaces the earlier
        // notification instead of adding another.
        startForeground(R.id.stats_recalculation_service_notification_id, notification)
    }

    /**
     * The service is only started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        showForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        val notificationManager = NotificationManagerCompat.from(this)
        // Removes the notification with the same id that startForeground used.
        notificationManager.cancel(null, R.id.stats_recalculation_service_notification_id)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug("onStartCommand called")
        showForegroundNotification()
        super.onStartCommand(intent, flags, startId)
        // A null intent skips all work. START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        if (intent != null) {
            Timber.v("StatsRecalculationService called with action %s", intent.action)
            val action = intent.action
            if (ACTION_RECALCULATE_STATS == action) {
                val stats: SessionStats = SessionStats.getInstance(this)
                val token = getStringPreferenceByKey(this, getString(R.string.preferences_key_sign_in_token))
                // The stored value equals "TOKEN_NOT_SET" when no sign-in token has been saved;
                // that case falls through to resetStats.
                if ("TOKEN_NOT_SET" != token) {
                    logDebug("Recalculating stats....")
                    // Set before the widget update so the widget draws the refreshing state while
                    // the sign-in runs.
                    stats.refreshing = true
                    sendWidgetUpdate(this, 0, StatsWidgetProvider::class.java)
                    // sign in with the stored token
                    val credential: AuthCredential = GoogleAuthProvider.getCredential(
                            token, null)
                    val firebaseAuth = FirebaseAuth.getInstance()
                    val task = firebaseAuth.signInWithCredential(credential)
                    // All three listeners run on the main thread and get the same stats object and
                    // this service; the success listener also gets the FirebaseAuth instance.
                    task.addOnFailureListener(TaskExecutors.MAIN_THREAD,
                            DelegatingAction(
                                    stats, this))
                    task.addOnCanceledListener(TaskExecutors.MAIN_THREAD,
                            ContextualAction(stats, this))
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD,
                            SignInSuccessListener(firebaseAuth,
                                    this, stats))
                } else {
                    Timber.e("Session token not set")
                    resetStats(stats)
                }
            } else if (ACTION_STOP_SERVICE == action) {
                stopSelf()
            } else {
                // Any other action throws and ends the service with an error.
                throw AssertionError("Unsupported action " + intent.action)
            }
        }
        return START_NOT_STICKY
    }

    companion object {
        private const val ACTION_RECALCULATE_STATS = "net.garvotec.android.apps.focustimer.actions.RECALCULATE_STATS"
        private const val ACTION_STOP_SERVICE = "net.garvotec.android.apps.focustimer.actions.STOP_SERVICE"
        /**
         * Gives dayIndex minus SessionStatistics.daysBetween, called with that day and the first
         * of its month. The Calendar keeps the day's time of day. stats[dayIndex] must be
         * non-null.
         */
        fun daysSinceMonthStart(stats: Array<DayStats?>, dayIndex: Int): Int {
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(stats[dayIndex]!!.dayMillis)
            calendar[Calendar.DAY_OF_MONTH] = 1
            return dayIndex - SessionStatistics.daysBetween(stats[dayIndex]!!.dayMillis,
                    calendar.timeInMillis)
        }

        /**
         * Creates an intent that asks this service to recalculate stats.
         *
         * @param context the context.
         */
        @JvmStatic
        fun newRecalculateIntent(context: Context): Intent {
            val intent = Intent(context,
                    StatsReCalculationService::class.java)
            intent.action = ACTION_RECALCULATE_STATS
            return intent
        }

        /**
         * Worked in Long before the conversion, so 200→250 gives 50.0 and 3→4 gives 33.0. A
         * previous value of 0 gives 0.
         */
        fun percentChange(previousValue: Long, currentValue: Long): Float {
            return if (previousValue != 0L) {
                ((currentValue - previousValue) * 100 / previousValue).toFloat()
            } else {
                0.0f
            }
        }

        /**
         * Calendar numbers Sunday 1 to Saturday 7. Monday-first maps Monday to 0, Saturday to 5
         * and Sunday to 6; otherwise Sunday is 0 and Saturday is 6.
         */
        fun dayOfWeekIndex(dayMillis: Long, firstDayMonday: Boolean): Int {
            val calendar: Calendar = Calendar.getInstance()
            calendar.setTimeInMillis(dayMillis)
            val dow = calendar[Calendar.DAY_OF_WEEK]
            return if (firstDayMonday) {
                if (dow == Calendar.SUNDAY) {
                    6
                } else {
                    dow - Calendar.MONDAY
                }
            } else {
                dow - 1
            }
        }

        fun logDebug(fmt: String, vararg args: Any?) {
            Timber.d(fmt, *args)
        }

        /**
         * Sums from filterFrom up to but not including filterFrom + filterLength. Element 0 is the
         * total minutes, with each day rounded before adding, and element 1 is the session count.
         * Every entry in the range must exist and be non-null; a length of 0 gives [0, 0].
         */
        fun sumTotals(daysStats: Array<DayStats?>, filterFrom: Int, filterLength: Int): IntArray {
            val totals = intArrayOf(0, 0)
            val maxIndex = filterFrom + filterLength
            var i = filterFrom
            while (i < maxIndex) {
                val totalTimeMs = daysStats[i]!!.totalMillis
                val totalTimeMin = roundToMinutes(totalTimeMs)
                totals[0] += totalTimeMin
                val sessionCount = daysStats[i]!!.sessionCount
                totals[1] += sessionCount
                logDebug("Processing date %s: %d min, %d blocks", Date(daysStats[i]!!.dayMillis), totalTimeMin, sessionCount)
                i++
            }
            return totals
        }
    }
}
