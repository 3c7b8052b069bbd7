/*
 * Works on copies read from the arguments: the session and a mutable tag set. These are edited in
 * place by the time-range dialog (onSessionConfirmed), the tag picker result (onTagsSelected), tag
 * removal in TagsView and the session-type spinner. Nothing is reported until Update, which writes
 * the spinner choice into the session and sends session and tags. Delete sends only the session.
 */
package net.garvotec.android.apps.focustimer.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import filter.TagFilterCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.model.Session;
import net.garvotec.android.apps.focustimer.model.SessionType;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.utils.DataFormatter;
import net.garvotec.android.apps.focustimer.view.TagsView;

/**
 * Dialog for editing one logged session: its time range, session type and tags. The result goes to
 * the target fragment, which must implement OnSessionChangedListener.
 * Without a target fragment it goes to the activity, which must implement it then.
 */
public class WorkingBlockDetailDialogFragment extends DialogFragment
        implements ManuallyLogDialogFragment.SessionCallback, TagPickerDialogFragment.TagSelectionListener {

    public static final String TAG = WorkingBlockDetailDialogFragment.class.getName();

    private static final String ARGS_PREFIX = TAG + ".args.";
    public static final String ARG_SESSION = ARGS_PREFIX + "SESSION";
    public static final String ARG_TAGS = ARGS_PREFIX + "TAGS";

    @BindView(R.id.fragment_working_block_detail_dialog_session_time)
    public TextView mSessionTimeTextView;

    @BindView(R.id.fragment_working_block_detail_dialog_session_duration)
    public TextView mSessionDurationTextView;

    @BindView(R.id.fragment_working_block_detail_tags_view)
    public TagsView mTagsView;

    @BindView(R.id.fragment_working_block_detail_dialog_session_type)
    public Spinner mSessionTypeSpinner;

    /**
     * Shared with TagsView through tagsViewCallback; removals and picker results change this same
     * set in place.
     */
    public Set<Tag> tags;
    public Session session;
    public TagsView.TargetFragmentCallback tagsViewCallback;

    /**
     * Edit working session.
     *
     * @param session session to be edited.
     * @param tags    associated tags.
     * @return dialog fragment reference.
     */
    public static WorkingBlockDetailDialogFragment newInstance(
            final Session session,
            final Set<Tag> tags) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_SESSION, session);
        final ArrayList<Tag> tagsList = new ArrayList<>(tags);
        args.putParcelableArrayList(ARG_TAGS, tagsList);
        final WorkingBlockDetailDialogFragment fragment = new WorkingBlockDetailDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        final Bundle args = getArguments();
        session = args.getParcelable(ARG_SESSION);

        final ArrayList<Tag> argTagsList = args.getParcelableArrayList(ARG_TAGS);
        // Copied into a HashSet, so removals and picker results work on a mutable set rather than
        // on the argument list.
        tags = new HashSet<>(argTagsList);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View contents =
                inflater.inflate(R.layout.fragment_working_block_detail_dialog, null);
        ButterKnife.bind(this, contents);

        mTagsView.setOnTagRemovedListener(tag -> {
            WorkingBlockDetailDialogFragment.this.tags.remove(tag);
            mTagsView.updateTagsView(WorkingBlockDetailDialogFragment.this.tags, null);
        });

        // Gives TagsView the current tag set and this dialog as target with request code 1;
        // onTagsSelected does not look at the request code.
        tagsViewCallback = new TagsView.TargetFragmentCallback() {
            @Override
            public Set<Tag> getSelectedTags() {
                return tags;
            }

            @Override
            public Fragment getTargetFragment() {
                return WorkingBlockDetailDialogFragment.this;
            }

            @Override
            public int getRequestCode() {
                return 1;
            }
        };
        mTagsView.setCallback(tagsViewCallback);
        mTagsView.updateTagsView(tags, null);
        updateSessionViews();

        mSessionTypeSpinner.setAdapter(new SessionTypeAdapter(getContext()));
        SessionType sessionType = session.getSessionTypeEx();
        if (sessionType == null) {
            // Sessions without a type are shown as work
            sessionType = SessionType.WORK;
        }
        // Spinner rows are built from SessionType.values() in order, so a type's ordinal is its
        // row position. The Update button maps the position back the same way.
        mSessionTypeSpinner.setSelection(sessionType.ordinal());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.fragment_working_block_detail_dialog_title);
        builder.setView(contents);
        builder.setPositiveButton(R.string.fragment_working_block_detail_dialog_btn_update,
                (dialog, which) -> {
                    session.setSessionTypeEx(SessionType.values()[mSessionTypeSpinner.getSelectedItemPosition()]);
                    ((OnSessionChangedListener) (getTargetFragment() != null ? getTargetFragment() : getActivity()))
                            .onSessionUpdated(session, tags);
                }
        );

        builder.setNegativeButton(R.string.fragment_working_block_detail_dialog_btn_close, null);

        builder.setNeutralButton(R.string.fragment_working_block_detail_dialog_btn_delete, (dialog, which) -> {
            ((OnSessionChangedListener) (getTargetFragment() != null ? getTargetFragment() : getActivity())).onDeleteRequested(session);
        });

        final AlertDialog dialog = builder.create();
        // Back presses and outside taps leave the dialog open, so only its three buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public final void updateSessionViews() {
        mSessionTimeTextView.setText(String.format("%s, %s",
                DateUtils.formatDateTime(getContext(),
                        session.getStartedAt(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR |
                                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_WEEKDAY),
                DataFormatter.formatTimeRange(getContext(), session.getStartedAt(), session.getFinishedAt())));
        final long duration = session.getFinishedAt() - session.getStartedAt();
        // Round to whole minutes, half a minute or more counts as a full minute
        final long wholeMinutes = (int) (duration / 60000L) * 60000L;
        // Duration is finish minus start in milliseconds. For 150000 ms, wholeMinutes is 120000
        // and the 30 s remainder is not under 30, so 180000 (3 min) is shown. 149000 ms leaves 29
        // s and shows 2 min.
        mSessionDurationTextView.setText(DataFormatter.formatDuration(
                wholeMinutes + ((int) ((duration - wholeMinutes) / 1000L) < 30 ? 0L : 60000L)));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Drop the target fragment while the state is saved, and set it again afterwards, so a
        // dialog left open in the background still reports to it.
        final Fragment target = getTargetFragment();
        final int requestCode = getTargetRequestCode();
        setTargetFragment(null, -1);
        super.onSaveInstanceState(outState);
        setTargetFragment(target, requestCode);
    }

    /**
     * Replaces the whole tag set with the picked projects and tags; the filter condition is not
     * used here.
     */
    @Override
    public void onTagsSelected(
            int requestCode,
            Collection<Tag> selectedProjects,
            Collection<Tag> selectedTags,
            TagFilterCondition condition) {
        tags.clear();
        tags.addAll(selectedProjects);
        tags.addAll(selectedTags);
        mTagsView.updateTagsView(tags, null);
    }

    /**
     * Only start and finish are copied from the edited session; the session held here keeps its
     * other fields.
     */
    @Override
    public void onSessionConfirmed(Session session) {
        this.session.setStartedAt(session.getStartedAt());
        this.session.setFinishedAt(session.getFinishedAt());
        updateSessionViews();
    }

    @OnClick(R.id.fragment_working_block_detail_dialog_btn_edit)
    public void onManuallyEditTimeBtnClicked() {
        final ManuallyLogDialogFragment dialog =
                ManuallyLogDialogFragment.newInstance(session.getStartedAt(), session.getFinishedAt());
        // Targets this dialog, which implements ManuallyLogDialogFragment.SessionCallback, with
        // request code 5.
        dialog.setTargetFragment(this, 5);
        dialog.show(getFragmentManager(), ManuallyLogDialogFragment.CLASS_NAME);
    }

    /**
     * Implemented by the target fragment, or by the activity when there is no target; both buttons
     * cast to it.
     */
    public interface OnSessionChangedListener {
        void onDeleteRequested(Session session);

        void onSessionUpdated(Session session, Set<Tag> tags);
    }

    /**
     * Lists each SessionType's button text in declaration order, which keeps spinner positions
     * equal to ordinals.
     */
    public class SessionTypeAdapter extends ArrayAdapter<String> {
        /**
         * Constructor
         *
         * @param context The current context.
         */
        public SessionTypeAdapter(Context context) {
            super(context, R.layout.simple_spinner_item);

            setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            final SessionType[] values = SessionType.values();
            for (SessionType value : values) {
                add(context.getString(value.buttonTextResId));
            }
        }
    }
}
