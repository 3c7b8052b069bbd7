package app.focustimer.background;

import java.util.Map;

import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;

import q7.a_2;
import q7.b_2;
import q7.f_2;
import q7.p_2;

import util2.Checks;

import logging.AppLog;

/**
 * When the current session is read, this marks it finished only if its uuid matches sessionId. It
 * then archives the session and starts the stats recalculation.
 */
public class SessionFinishListener implements p_2 {

    public final FocusPeriodFinishService service;
    public final SessionState state;
    public final String sessionId;
    public final long finishedAt;
    public final f_2 sessionRef;
    public final Map tagCounts;
    public final Session session;
    public final f_2 statsRef;
    public final f_2 archiver;

    public SessionFinishListener(FocusPeriodFinishService service,
                                 SessionState state,
                                 String sessionId,
                                 long finishedAt,
                                 f_2 sessionRef,
                                 @SuppressWarnings("rawtypes") Map tagCounts,
                                 Session session,
                                 f_2 statsRef,
                                 f_2 archiver) {
        this.service = service;
        this.state = state;
        this.sessionId = sessionId;
        this.finishedAt = finishedAt;
        this.sessionRef = sessionRef;
        this.tagCounts = tagCounts;
        this.session = session;
        this.statsRef = statsRef;
        this.archiver = archiver;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        // The result may be null; null is handled in the else branch below.
        Session currentSession = z7.b_2.b(dataSnapshot.a.s.getValue(), Session.class);
        AppLog.debug("Setting original session %s to target state %s", currentSession, state);
        if (currentSession != null) {
            String uuid = currentSession.getUuid();
            // A session without a uuid is skipped without any log entry.
            if (uuid != null) {
                // A different uuid means another session is now current. That case is only logged;
                // nothing is archived.
                if (uuid.equals(sessionId)) {
                    currentSession.setFinishedAt(finishedAt);
                    currentSession.setState(state);
                    // The check runs after finishedAt and state are set, so it covers the new
                    // values.
                    Checks.requireValidSession(currentSession);
                    sessionRef.q(tagCounts);
                    AppLog.debug("Archiving session %s", session);
                    // This archives the session given to the constructor, not currentSession with
                    // the finish values set above.
                    archiver.b(new SessionTagsListener(service, statsRef, session));
                    AppLog.debug("Starting stats recalculation service...");
                    // Recalculation is started only on the matching-uuid path.
                    service.startService(StatsReCalculationService.newRecalculateIntent(service));
                } else {
                    AppLog.error("Current session id is not session id of session to be archived: %s != %s",
                            sessionId, uuid);
                }
            }
        } else {
            // This is reached only when currentSession is null.
            Checks.requireNonNull(currentSession, "currentSession");
        }
    }

    @Override
    public void b(b_2 databaseError) {
        // On error the session is left as it was and nothing is archived.
        AppLog.warn("markCurrentSessionAsFinished didn't finish properly");
    }
}
