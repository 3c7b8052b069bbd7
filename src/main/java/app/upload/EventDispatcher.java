package app.upload;

import analytics.EventProxy;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.Preference;

import app.eventstore.EventStore;
import app.settings.RecreateActivityAction;
import app.settings.UpgradeActivityLauncher;

import auth.TokenResult;

import common.Checks;

import consent.ConsentHelper;

import crashlytics.ReportingCoordinator;
import crashlytics.SessionReport;

import crashreports.ReportPersistence;
import crashreports.SessionFileFilter;

import events.DisabledEventSource;
import events.EventHandler;
import events.EventSource;

import fragments.FragmentActivity;

import holders.ReferenceHolder;

import inject.DeferredProvider;
import inject.Provider;

import java.io.File;
import java.util.ArrayList;

import logging.AppLog;

import net.garvotec.android.apps.focustimer.activity.DiscountsManagementActivity;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ErrorInfoView;
import net.garvotec.android.apps.focustimer.view.TagsView;

import prefs.StringPreference;

import services.ServiceComponent;

import sync.SynchronizationGuard;

import tasks.FailureListener;
import tasks.SuccessListener;
import tasks.Task;
import tasks.TaskContinuation;

import text.StringBuilders;

import tokens.TokenReceiver;
import tokens.TokenRequest;

/**
 * Each constructor fixes kind and the type of target. Every callback casts target to the type it
 * expects, so calling a callback on an instance built by another constructor throws
 * ClassCastException. Only onTagRemoved reads kind.
 */
public final class EventDispatcher implements SynchronizationGuard.CriticalSection, EventSource, TaskContinuation,
        DeferredProvider.ResultListener, SuccessListener, FailureListener, ErrorInfoView.OkClickListener,
        Preference.OnPreferenceClickListener, TagsView.OnTagRemovedListener {
    public final int kind;
    public final Object target;

    @Override
    public Object call() {
        return ((EventStore) this.target).loadActiveContexts();
    }

    @Override
    public void onEvent(EventHandler handler) {
        EventProxy proxy = (EventProxy) this.target;
        // Both steps run under the proxy's lock, so the instanceof check and the registration see
        // the same source. A handler kept as pending is still passed to the current source as
        // well.
        synchronized (proxy) {
            // handlers registered while the source is disabled are remembered
            if (proxy.source instanceof DisabledEventSource) {
                proxy.pendingHandlers.add(handler);
            }
            proxy.source.onEvent(handler);
        }
    }

    @Override
    public void onResultReady(Provider provider) {
        ((ReferenceHolder) this.target).reference.set((ServiceComponent) provider.get());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
        int i = PreferencesFragment.initMarker;
        Checks.checkParameterNotNull(preferencesFragment, "this$0");
        // requireActivity and requireContext throw if the fragment is not attached.
        FragmentActivity requireActivity = preferencesFragment.requireActivity();
        Checks.checkExpressionNotNull(requireActivity, "requireActivity()");
        Context requireContext = preferencesFragment.requireContext();
        Checks.checkExpressionNotNull(requireContext, "requireContext()");
        Object consentInformation = ConsentHelper.INSTANCE.getConsentInformation(requireContext);
        UpgradeActivityLauncher upgradeActivityLauncher = new UpgradeActivityLauncher(preferencesFragment);
        RecreateActivityAction recreateActivityAction = new RecreateActivityAction(preferencesFragment);
        Checks.checkParameterNotNull(consentInformation, "consentInformation");
        ConsentHelper.INSTANCE.showConsentForm(requireActivity, consentInformation, upgradeActivityLauncher, recreateActivityAction);
        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }

    @Override
    public void onTokenReceived(Object obj) {
        TokenRequest.Callback callback = (TokenRequest.Callback) this.target;
        // obj must be a TokenResult, and target must implement TokenReceiver as well as
        // TokenRequest.Callback.
        String token = ((TokenResult) obj).token;
        ((TokenReceiver) callback).deliverToken(token);
    }

    @Override
    public Object onDataEnqueued(Task task) {
        ReportingCoordinator coordinator = (ReportingCoordinator) this.target;
        boolean isSuccessful = task.isSuccessful();
        boolean enqueued = false;
        if (isSuccessful) {
            SessionReport report = (SessionReport) task.getResult();
            String message = StringBuilders.create("Crashlytics report successfully enqueued to DataTransport: ")
                    .append(report.getSessionId()).toString();
            // Level 3 is Log.DEBUG, so the message is logged only when debug logging is enabled
            // for this tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null);
            }
            ReportPersistence persistence = coordinator.reportPersistence;
            String sessionId = report.getSessionId();
            SessionFileFilter filter = new SessionFileFilter(sessionId);
            // Deletes every file for this session id in the priority, native and regular report
            // directories. A failed delete is ignored, and the result still reports true.
            for (File file : (ArrayList<File>) (ArrayList) ReportPersistence.combineReportFiles(
                    ReportPersistence.getFilesInDirectory(persistence.priorityReportsDir, filter),
                    ReportPersistence.getFilesInDirectory(persistence.nativeReportsDir, filter),
                    ReportPersistence.getFilesInDirectory(persistence.reportsDir, filter))) {
                file.delete();
            }
            enqueued = true;
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.getException());
        }
        // Returns true only when the task succeeded. A failed task is logged as a warning and
        // nothing is deleted.
        return enqueued;
    }

    @Override
    public void onUpdateFailed(Exception exc) {
        DiscountsManagementActivity activity = (DiscountsManagementActivity) this.target;
        int i = DiscountsManagementActivity.initMarker;
        // Duration 1 is Toast.LENGTH_LONG. The error is shown to the user and also logged.
        Toast.makeText(activity, "Update failed: " + exc, 1).show();
        AppLog.error(exc, "Error updating DB");
    }

    @Override
    public void onCloseRequested() {
        ((ExportDataActivity) this.target).finish();
    }

    @Override
    public void onTagRemoved(Tag tag) {
        switch (kind) {
            case 9:
                {
                    TimerFragment timerFragment = (TimerFragment) this.target;
                    StringPreference tagPreference;
                    // A running timer always stores the tag in the running-session preference.
                    // Otherwise the session type's ordinal 0 to 3 selects the first to fourth
                    // preference, and any other ordinal throws.
                    if (timerFragment.timerState == TimerFragment.TimerState.STARTED) {
                        tagPreference = timerFragment.runningSessionTagPreference;
                    } else {
                        int ordinal = timerFragment.sessionType.ordinal();
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                if (ordinal != 2) {
                                    if (ordinal != 3) {
                                        throw new UnsupportedOperationException(StringBuilders.create("Unsupported session type: ")
                                                .append(timerFragment.sessionType).toString());
                                    }
                                    tagPreference = timerFragment.fourthTypeTagPreference;
                                } else {
                                    tagPreference = timerFragment.thirdTypeTagPreference;
                                }
                            } else {
                                tagPreference = timerFragment.secondTypeTagPreference;
                            }
                        } else {
                            tagPreference = timerFragment.firstTypeTagPreference;
                        }
                    }
                    // Stores the tag's UUID, not the tag itself.
                    tagPreference.put(tag.getUuid()).apply();
                    return;
                }
            default:
                {
                    WorkingBlockDetailDialogFragment fragment = (WorkingBlockDetailDialogFragment) this.target;
                    // Kind 10 removes the tag from the selection and redraws the tags view with
                    // the updated list.
                    fragment.selectedTags.remove(tag);
                    fragment.mTagsView.setTags(fragment.selectedTags, null);
                    return;
                }
        }
    }

    public EventDispatcher(EventStore eventStore) {
        this.kind = 0;
        this.target = eventStore;
    }

    public EventDispatcher(EventProxy eventProxy) {
        this.kind = 2;
        this.target = eventProxy;
    }

    public EventDispatcher(ReportingCoordinator reportingCoordinator) {
        this.kind = 3;
        this.target = reportingCoordinator;
    }

    public EventDispatcher(ReferenceHolder referenceHolder) {
        this.kind = 4;
        this.target = referenceHolder;
    }

    public EventDispatcher(TokenRequest.Callback callback) {
        this.kind = 5;
        this.target = callback;
    }

    public EventDispatcher(DiscountsManagementActivity discountsManagementActivity) {
        this.kind = 6;
        this.target = discountsManagementActivity;
    }

    public EventDispatcher(ExportDataActivity exportDataActivity) {
        this.kind = 7;
        this.target = exportDataActivity;
    }

    public EventDispatcher(PreferencesFragment preferencesFragment) {
        this.kind = 8;
        this.target = preferencesFragment;
    }

    public EventDispatcher(WorkingBlockDetailDialogFragment workingBlockDetailDialogFragment) {
        this.kind = 10;
        this.target = workingBlockDetailDialogFragment;
    }

    /**
     * Declared after the kind 10 constructor but takes kind 9, the value onTagRemoved checks.
     */
    public EventDispatcher(TimerFragment timerFragment) {
        this.kind = 9;
        this.target = timerFragment;
    }
}
