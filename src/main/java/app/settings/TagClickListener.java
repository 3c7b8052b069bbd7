/*
 * One click listener class serves two views, chosen by constructor. Kind 0 opens the
 * invalid-records screen for the log fragment's current time range; kind 1 routes a tag click from
 * a TagsView to the matching edit dialog. target holds the fragment or the view and is cast back
 * according to kind.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Objects;

import net.garvotec.android.apps.focustimer.activity.InvalidRecordsFixingActivity;
import net.garvotec.android.apps.focustimer.activity.TagsEditActivity;
import net.garvotec.android.apps.focustimer.fragment.LogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.TagsView;

public final class TagClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TagClickListener(LogFragment logFragment) {
        this.kind = 0;
        this.target = logFragment;
    }

    public TagClickListener(TagsView tagsView) {
        this.kind = 1;
        this.target = tagsView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LogFragment logFragment = (LogFragment) this.target;
                Activity activity = logFragment.getActivity();
                Context context = logFragment.getContext();
                // The range bounds are read at click time, so the screen opens on the range the
                // log shows at that moment.
                long rangeStart = logFragment.rangeStart;
                long rangeEnd = logFragment.rangeEnd;
                Intent intent = new Intent(context, InvalidRecordsFixingActivity.class);
                intent.putExtra(InvalidRecordsFixingActivity.EXTRA_TIME_RANGE_START, rangeStart);
                intent.putExtra(InvalidRecordsFixingActivity.EXTRA_TIME_RANGE_END, rangeEnd);
                activity.startActivity(intent);
                return;
            default:
                TagsView tagsView = (TagsView) this.target;
                TagsView.OnTagClickedListener onTagClickedListener = tagsView.onTagClickedListener;
                // With no listener set, the tag click is dropped.
                if (onTagClickedListener != null) {
                    // The clicked view's tag has to hold a Tag and the listener has to be a
                    // TagsEditActivity, or these casts throw ClassCastException.
                    Tag tag = (Tag) view.getTag();
                    TagsEditActivity tagsEditActivity = (TagsEditActivity) onTagClickedListener;
                    String type = tag.getType();
                    Objects.requireNonNull(type);
                    // "P" marks a project, "T" a plain tag
                    if (!type.equals("P")) {
                        if (!type.equals("T")) {
                            // A type other than the two handled ones throws
                            // UnsupportedOperationException; a null type already fails in
                            // requireNonNull.
                            throw new UnsupportedOperationException();
                        }
                        tagsEditActivity.showTagEditDialog(tag);
                    } else {
                        tagsEditActivity.showProjectEditDialog(tag);
                    }
                }
                return;
        }
    }
}
