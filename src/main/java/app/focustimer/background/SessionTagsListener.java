/*
 * Archives a finished session once the tag list has been read. onDataChange turns the snapshot
 * into a set of tags and writes the session under its uuid in sessionsRef. It then overwrites that
 * entry's tags child with a map built from the set and reports completion through
 * SaveSuccessCallback. A cancelled read only logs a warning, so the session is not archived in
 * that case.
 */
package app.focustimer.background;

import java.util.Set;

import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.service.FocusPeriodFinishService;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import app.persistence.SaveSuccessCallback;

import timber.log.Timber;

public class SessionTagsListener implements ValueEventListener {

    /**
     * Parent node under which sessions are stored keyed by uuid.
     */
    public final DatabaseReference sessionsRef;
    public final Session session;

    public SessionTagsListener(FocusPeriodFinishService focusPeriodFinishService,
                               DatabaseReference sessionsRef,
                               Session session) {
        this.sessionsRef = sessionsRef;
        this.session = session;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Timber.d("Tags: onDataChange called");
        Set<Tag> tags = FocusPeriodFinishService.readTags(dataSnapshot);
        // session.getUuid() must be non-null, since it becomes the child key.
        DatabaseReference sessionRef = sessionsRef.child(session.getUuid());
        // keepSynced keeps this entry's local cache synchronised with the server.
        sessionRef.keepSynced(true);
        // The whole session is written first, and then its tags child is set separately. The tags
        // are written second so they take the map form from toTagMap rather than whatever the
        // session object carries.
        sessionRef.setValue(session);
        sessionRef.child("tags")
                .setValue(TimerFragment.toTagMap(tags))
                .addOnCompleteListener(SaveSuccessCallback.INSTANCE);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Timber.w(databaseError.toException(),
                "Unable to update current session reference: %s", databaseError);
    }
}
