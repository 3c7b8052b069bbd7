/*
 * Handles a successful sign-in by turning the current user and the current time into a query on
 * that user's sessions. The query's single result is delivered to a StatsRecalculationListener
 * that gets the same service, time range and sessionStats held here.
 */
package actions;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Calendar;

import app.focustimer.background.StatsRecalculationListener;
import app.util2.CommonUtils;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.service.SessionStats;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;

import util2.Checks;

/**
 * Runs when StatsReCalculationService has signed in again with the stored token (the failure and
 * cancel cases go to DelegatingAction and ContextualAction). Reads the signed-in user's sessions
 * from the first day of last month until now and hands them to StatsRecalculationListener, which
 * needs the days back to that day for the month comparison.
 */
public final class SignInSuccessListener implements OnSuccessListener<AuthResult> {

    /**
     * These three are set once in the constructor; the last two are handed unchanged to the
     * listener created on each success.
     */
    public final FirebaseAuth firebaseAuth;
    public final StatsReCalculationService service;
    public final SessionStats sessionStats;

    public SignInSuccessListener(FirebaseAuth firebaseAuth, StatsReCalculationService service, SessionStats sessionStats) {
        this.firebaseAuth = firebaseAuth;
        this.service = service;
        this.sessionStats = sessionStats;
    }

    @Override
    public void onSuccess(AuthResult authResult) {
        final FirebaseUser user = firebaseAuth.getCurrentUser();
        Checks.requireNonNull(user, "user");
        // The uid becomes part of the database path, so it is checked before any query is built.
        final String firebaseUid = CommonUtils.findFirebaseUid(user);
        Checks.requireUserId(firebaseUid, "uid");
        final long rangeEnd = System.currentTimeMillis();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(rangeEnd);
        // Moves to the first day of the previous month, with year rollover, at 00:00:00.000 in the
        // default time zone. For example, 15 January gives 1 December of the previous year at
        // midnight.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long rangeStart = calendar.getTimeInMillis();
        Timber.d("Signed in, reading sessions since %d", rangeStart);
        FirebaseDatabase.getInstance().getReference("sessions/" + firebaseUid)
                .orderByChild("startedAt").startAt(rangeStart).endAt(rangeEnd)
                .addListenerForSingleValueEvent(new StatsRecalculationListener(service, rangeStart, rangeEnd, sessionStats));
    }
}
