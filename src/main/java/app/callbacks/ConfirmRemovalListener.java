/*
 * Carries out a confirmed removal for one of three item types. A discount request is marked
 * REJECTED, a tag is removed from both of its database locations, or a session is removed and the
 * log's calendar selection is cleared. Each constructor pairs an owner with its item and records a
 * kind. onClick switches on that kind to cast both fields back.
 */
package app.callbacks;

import android.content.DialogInterface;

import app.focustimer.core.TagsSync;
import net.garvotec.android.apps.focustimer.activity.DiscountsManagementActivity;
import net.garvotec.android.apps.focustimer.activity.TagsEditActivity;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.CalendarGridView;

/**
 * One dialog OK handler for three cases. kind is fixed by the constructor and decides how owner
 * and item are cast, so the pairs must never be mixed.
 */
public final class ConfirmRemovalListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object item;

    /**
     * Neither the dialog nor the button index is read; the action depends only on kind, owner and
     * item.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, int n) {
        switch (kind) {
            case 0: {
                // The activity is reached through the adapter's context, so that context must be a
                // DiscountsManagementActivity for the cast to succeed.
                DiscountsManagementActivity.RequestAdapter adapter = (DiscountsManagementActivity.RequestAdapter) this.owner;
                DiscountsManagementActivity.Request request = (DiscountsManagementActivity.Request) this.item;
                // Reject runs only from the confirmation dialog that ViewClickListener kind 0
                // builds.
                DiscountsManagementActivity.updateRequestStatus((DiscountsManagementActivity) adapter.getContext(), request.requestId, "REJECTED");
                return;
            }
            case 1: {
                TagsEditActivity activity = (TagsEditActivity) this.owner;
                Tag tag = (Tag) this.item;
                // Both removals use the activity's shared TagsSync references. The second
                // removeValue is issued without waiting for the first to finish.
                TagsSync tagsSync = activity.tagsSync;
                // The same tag uuid is addressed in two places, under settingsRef's "tags" child
                // and under tagsRef.
                tagsSync.settingsRef.child("tags").child(tag.getUuid()).removeValue();
                tagsSync.tagsRef.child(tag.getUuid()).removeValue();
                return;
            }
            // kind 2 lands here; any kind other than 0 or 1 is treated as a session deletion.
            default: {
                LogFragment fragment = (LogFragment) this.owner;
                Session session = (Session) this.item;
                // The session node under the fragment's sessions reference is removed by uuid. The
                // calendar selection is cleared right away rather than after the removal
                // completes.
                fragment.sessionsReference.child(session.getUuid()).removeValue();
                // clear the calendar selection
                CalendarGridView calendarGridView = fragment.mCalendarView.mCalendarGridView;
                calendarGridView.selectedWeekEntry = null;
                // Row and column -1, together with a null item, mean no cell is selected.
                calendarGridView.selectedColumn = -1;
                calendarGridView.selectedRow = -1;
                // The grid redraws so the old highlight disappears.
                calendarGridView.invalidate();
                return;
            }
        }
    }

    /**
     * kind 0, discount request rejection.
     */
    public ConfirmRemovalListener(DiscountsManagementActivity.RequestAdapter owner, DiscountsManagementActivity.Request item) {
        kind = 0;
        this.owner = owner;
        this.item = item;
    }

    /**
     * kind 1, tag removal.
     */
    public ConfirmRemovalListener(TagsEditActivity owner, Tag item) {
        kind = 1;
        this.owner = owner;
        this.item = item;
    }

    /**
     * kind 2, session removal; it takes the default branch in onClick.
     */
    public ConfirmRemovalListener(LogFragment owner, Session item) {
        kind = 2;
        this.owner = owner;
        this.item = item;
    }
}
