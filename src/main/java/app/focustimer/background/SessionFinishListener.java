/*
 * Handles the one-off read of the current-session node when a focus session is being finished. If
 * the stored session's uuid matches the expected id, it writes finishValues to that node. It then
 * registers a SessionTagsListener on the tags node, which archives the session together with its
 * tags. Finally it starts a stats recalculation. A mismatched id is logged and nothing is written,
 * so a different session started since then is not overwritten.
 */
package app.focustimer.background;

import java.util.Map;

import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;
import net.garvotec.android.apps.focustimer.service.StatsReCalculationService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import util2.Checks;

import timber.log.Timber;

public class SessionFinishListener implements ValueEventListener {

    /**
     * Also used as the Context that starts the recalculation service and is passed on to the tags
     * listener.
     */
    public final FocusPeriodFinishService service;
    public final SessionState state;
    public final String sessionId;
    public final long finishedAt;
    public final DatabaseReference currentSessionRef;
    /**
     * Raw map of child values written to the current-session node on a match.
     */
    public final Map finishValues;
    /**
     * Session object that gets archived; separate from the one read from the snapshot.
     */
    public final Session session;
    public final DatabaseReference sessionsRef;
    public final DatabaseReference tagsRef;

    public SessionFinishListener(FocusPeriodFinishService service,
                                 SessionState state,
                                 String sessionId,
                                 long finishedAt,
                                 DatabaseReference currentSessionRef,
                                 @SuppressWarnings("rawtypes") Map finishValues,
                                 Session session,
                                 DatabaseReference sessionsRef,
                                 DatabaseReference tagsRef) {
        this.service = service;
        this.state = state;
        this.sessionId = sessionId;
        this.finishedAt = finishedAt;
        this.currentSessionRef = currentSessionRef;
        this.finishValues = finishValues;
        this.session = session;
        this.sessionsRef = sessionsRef;
        this.tagsRef = tagsRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing node deserialises to null, which leads to the else branch.
        Session currentSession = dataSnapshot.getValue(Session.class);
        Timber.d("Setting original session %s to target state %s", currentSession, state);
        if (currentSession != null) {
            String uuid = currentSession.getUuid();
            // A stored session with a null uuid falls through with no write and no log.
            if (uuid != null) {
                if (uuid.equals(sessionId)) {
                    // finishedAt and state are set on the read copy so that
                    // Checks.requireValidSession validates the finished form. The database itself
                    // is changed only through finishValues.
                    currentSession.setFinishedAt(finishedAt);
                    currentSession.setState(state);
                    Checks.requireValidSession(currentSession);
                    currentSessionRef.updateChildren(finishValues);
                    Timber.d("Archiving session %s", session);
                    // Archiving waits for the tags read, so the session is written with the tags
                    // stored at that moment.
                    tagsRef.addListenerForSingleValueEvent(new SessionTagsListener(service, sessionsRef, session));
                    Timber.d("Starting stats recalculation service...");
                    // The recalculation starts right after the writes are issued, without waiting
                    // for them to complete.
                    service.startService(StatsReCalculationService.newRecalculateIntent(service));
                } else {
                    Timber.e("Current session id is not session id of session to be archived: %s != %s",
                            sessionId, uuid);
                }
            }
        } else {
            Checks.requireNonNull(currentSession, "currentSession");
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // No retry happens here; the session is left as it was.
        Timber.w("markCurrentSessionAsFinished didn't finish properly");
    }
}
