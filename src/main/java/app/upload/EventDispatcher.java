/*
 * Bundles four UI callbacks in one class, each bound to the screen object passed to its
 * constructor. A preference click resets consent, a failed database update is shown and logged, an
 * OK click closes the export screen, and a removed tag is dropped from a dialog's tag list before
 * the view is redrawn. Each callback casts target to its own screen type, so an instance only
 * works for the callback matching its constructor, and any other call fails the cast.
 */
package app.upload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.google.android.gms.tasks.OnFailureListener;

import app.settings.RecreateActivityAction;
import app.settings.UpgradeActivityLauncher;

import consent.UmpConsentForm;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

import net.garvotec.android.apps.focustimer.activity.DiscountsManagementActivity;
import net.garvotec.android.apps.focustimer.activity.ExportDataActivity;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;
import net.garvotec.android.apps.focustimer.fragment.TimerFragment;
import net.garvotec.android.apps.focustimer.fragment.dialog.WorkingBlockDetailDialogFragment;
import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.view.ErrorInfoView;
import net.garvotec.android.apps.focustimer.view.TagsView;

public final class EventDispatcher implements OnFailureListener, ErrorInfoView.OkClickListener,
        Preference.OnPreferenceClickListener, TagsView.OnTagRemovedListener {
    /**
     * Set to 6, 7, 8 or 10 by the constructors; no callback's behaviour depends on it, as the
     * switch in onTagRemoved has only a default branch.
     */
    public final int kind;
    public final Object target;

    @Override
    public boolean onPreferenceClick(Preference preference) {
        PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
        Intrinsics.checkNotNullParameter(preferencesFragment, "this$0");
        FragmentActivity activity = preferencesFragment.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Context context = preferencesFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // Consent information comes from the context, while the reset runs against the activity
        // with an upgrade launcher and a recreate action that are both built on the fragment.
        Object consentInformation = UmpConsentForm.INSTANCE.getConsentInformation(context);
        UpgradeActivityLauncher upgradeActivityLauncher = new UpgradeActivityLauncher(preferencesFragment);
        RecreateActivityAction recreateActivityAction = new RecreateActivityAction(preferencesFragment);
        Intrinsics.checkNotNullParameter(consentInformation, "consentInformation");
        UmpConsentForm.INSTANCE.resetConsent(activity, consentInformation, upgradeActivityLauncher, recreateActivityAction);
        // Returning false reports the click as not handled, so the preference's default handling
        // still runs.
        return false;
    }

    @Override
    public void onFailure(@NonNull Exception exc) {
        DiscountsManagementActivity activity = (DiscountsManagementActivity) this.target;
        // The error is shown to the user and also logged.
        Toast.makeText(activity, "Update failed: " + exc, Toast.LENGTH_LONG).show();
        Timber.e(exc, "Error updating DB");
    }

    @Override
    public void onOkClicked() {
        ((ExportDataActivity) this.target).finish();
    }

    @Override
    public void onTagRemoved(Tag tag) {
        switch (kind) {
            default:
                {
                    WorkingBlockDetailDialogFragment fragment = (WorkingBlockDetailDialogFragment) this.target;
                    // The tag leaves the list before updateTagsView is called, so the view is
                    // rebuilt from the list without it.
                    fragment.tags.remove(tag);
                    fragment.mTagsView.updateTagsView(fragment.tags, null);
                    return;
                }
        }
    }

    /**
     * Each constructor stores its screen as target and sets a distinct kind.
     */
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
}
