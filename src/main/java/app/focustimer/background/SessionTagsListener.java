package app.focustimer.background;

import java.util.Set;

import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import q7.a_2;
import q7.b_2;
import q7.f_2;
import q7.p_2;

import logging.AppLog;

/**
 * When the tags read completes, this writes the session under its uuid in sessionsRef and the tags
 * as a map in its "tags" child.
 */
public class SessionTagsListener implements p_2 {

    public final f_2 sessionsRef;
    public final Session session;

    public SessionTagsListener(FocusPeriodFinishService focusPeriodFinishService,
                               f_2 sessionsRef,
                               Session session) {
        this.sessionsRef = sessionsRef;
        this.session = session;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        AppLog.debug("Tags: onDataChange called");
        Set<Tag> tags = FocusPeriodFinishService.readTags(dataSnapshot);
        f_2 sessionRef = sessionsRef.l(session.getUuid());
        sessionRef.f(true);
        sessionRef.p(session);
        // The tags write follows the whole-session write, so the tags end up in the "tags" child.
        sessionRef.l("tags")
                .p(TimerFragment.toTagMap(tags))
                .e(r6.f_2.u);
    }

    @Override
    public void b(b_2 databaseError) {
        // A failed read is only logged; nothing is written.
        AppLog.warnWithCause(databaseError.b(),
                "Unable to update current session reference: %s", databaseError);
    }
}
