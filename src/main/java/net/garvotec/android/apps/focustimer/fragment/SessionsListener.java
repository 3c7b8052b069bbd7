/*
 * Turns each snapshot of the week query into calendar blocks for a LogFragment. Every snapshot
 * holds the full result, so blockList is cleared and rebuilt from the finished sessions, each
 * paired with its tags and coloured by getSessionColor. A session crossing midnight becomes two
 * blocks, one per day. The pass ends with refreshFilteredSchedule, which applies the tag filter
 * and shows whether any invalid records were found.
 */
package net.garvotec.android.apps.focustimer.fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.Set;

import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionState;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import schedule.ScheduleBlock;

import timber.log.Timber;

public class SessionsListener extends BaseFragment.ErrorCallback {
    private final LogFragment logFragment;

    public SessionsListener(LogFragment logFragment) {
        // ErrorCallback is an inner class of BaseFragment, so its constructor needs an enclosing
        // instance, given here by the fragment.
        logFragment.super();
        this.logFragment = logFragment;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // The snapshot replaces what the last one delivered, so old blocks must go before the new
        // ones are added.
        logFragment.blockList.blocks.clear();

        int invalidCount = 0;
        for (DataSnapshot child : dataSnapshot.getChildren()) {
            final DatabaseReference sessionRef = child.getRef();
            final Session session = child.getValue(Session.class);
            final DataSnapshot tagsSnapshot = child.child("tags");
            final Set<Tag> tags = FocusPeriodFinishService.readTags(tagsSnapshot);
            logFragment.tagsSync.applyStoredTagSettings(tags, false);
            // A session stored without its uuid takes the node key, so later writes by uuid go
            // back to the same node.
            if (session.getUuid() == null) {
                session.setUuid(sessionRef.getKey());
            }
            Timber.d("Processing session %s/%s/%s", session.getState(), session.getSessionTypeEx(), session);
            // Sessions in any other state are skipped and never reach the calendar.
            if (session.getState() == SessionState.FINISHED) {
                Timber.d("- added to sheet");
                // An invalid session is still drawn; it only raises the count that turns on the
                // invalid-records notice.
                if (session.validate() != 0) {
                    invalidCount += 1;
                }
                Calendar calStart = Calendar.getInstance();
                calStart.setTimeInMillis(session.getStartedAt());
                Calendar calFinish = Calendar.getInstance();
                calFinish.setTimeInMillis(session.getFinishedAt());
                final int dayOfYearStart = calStart.get(Calendar.DAY_OF_YEAR);
                final int dayOfYearFinish = calFinish.get(Calendar.DAY_OF_YEAR);

                int sessionColor = logFragment.getSessionColor(session, tags);
                // Days are compared by day of year in the default time zone. Example: 23:30 to
                // 00:45 gives a block from minute 1410 to 1440 on the start day and one from 0 to
                // 45 on the next.
                if (dayOfYearStart != dayOfYearFinish) {
                    // a session crossing midnight is shown as two blocks
                    ScheduleBlock startDayBlock = new ScheduleBlock(session.getUuid(),
                            logFragment.getMinuteOfDay(session.getStartedAt()), 1440,
                            logFragment.getDayOfWeekIndex(session.getStartedAt()),
                            session, sessionColor);
                    // splitPart marks the first half as 0 and the second as 1; both halves keep
                    // the same uuid and session.
                    startDayBlock.splitPart = 0;
                    ScheduleBlock finishDayBlock = new ScheduleBlock(session.getUuid(),
                            0,
                            logFragment.getMinuteOfDay(session.getFinishedAt()),
                            logFragment.getDayOfWeekIndex(session.getFinishedAt()),
                            session,
                            sessionColor);
                    finishDayBlock.splitPart = 1;
                    LogFragment.BlockList.addBlock(logFragment.blockList, tags, startDayBlock);
                    LogFragment.BlockList.addBlock(logFragment.blockList, tags, finishDayBlock);
                } else {
                    LogFragment.BlockList
                            .addBlock(logFragment.blockList, tags, logFragment.toBlock(session, sessionColor));
                }
            }
        }
        if (invalidCount > 0) {
            Timber.w("Found %d invalid records on Log tab", invalidCount);
        }
        logFragment.refreshFilteredSchedule(invalidCount > 0);
    }
}
