/*
 * One observer class serves two LiveData streams, chosen by which constructor ran. Kind 0 watches
 * a Boolean for the preferences fragment and configures the ads section once; kind 1 receives
 * purchase lists for the billing view model. target holds the fragment or the view model and is
 * cast back according to kind.
 */
package app.settings;

import android.content.Context;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import java.util.List;

import billing.BaseBillingViewModel;
import billing.BillingViewModel;
import app.upload.EventDispatcher;
import com.google.android.ump.UserMessagingPlatform;
import app.focustimer.core.EditionManager;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import net.garvotec.android.apps.focustimer.R;
import net.garvotec.android.apps.focustimer.fragment.PreferencesFragment;

public final class PreferencesObserver implements Observer {
    public final int kind;
    public final Object target;

    public PreferencesObserver(PreferencesFragment preferencesFragment) {
        this.kind = 0;
        this.target = preferencesFragment;
    }

    public PreferencesObserver(BillingViewModel billingViewModel) {
        this.kind = 1;
        this.target = billingViewModel;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                Boolean bool = (Boolean) obj;
                Intrinsics.checkNotNullParameter(preferencesFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // adsPreferencesConfigured makes this run once per fragment; later true values and
                // every false value are ignored.
                if (bool && !preferencesFragment.adsPreferencesConfigured) {
                    preferencesFragment.adsPreferencesConfigured = true;
                    // Any edition after the first in the enum's declaration order counts as
                    // upgraded.
                    boolean isUpgraded = EditionManager.getInstance(preferencesFragment.requireContext()).edition.ordinal() >= 1;
                    Preference categoryPreference = preferencesFragment.findPreferenceByKeyRes(R.string.preferences_key_category_ads);
                    Preference adTypePreference = preferencesFragment.findPreferenceByKeyRes(R.string.preferences_key_preference_ads_type);
                    if (!isUpgraded) {
                        adTypePreference.setOnPreferenceClickListener(new EventDispatcher(preferencesFragment));
                        Context context = preferencesFragment.requireContext();
                        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                        // The summary shows the non-personalized label when the consent type is 1
                        // and the personalized label otherwise; clicks on the ad-type row go to an
                        // EventDispatcher.
                        adTypePreference.setSummary(preferencesFragment.getString(UserMessagingPlatform.getConsentInformation(context).getConsentType() == 1 ? R.string.ads_type_non_personalized : R.string.ads_type_personalized));
                        return;
                    }
                    // Upgraded editions show no ads, so the whole ads category goes
                    preferencesFragment.getPreferenceScreen().removePreference(categoryPreference);
                    return;
                }
                return;
            default:
                BaseBillingViewModel billingViewModel = (BillingViewModel) this.target;
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(billingViewModel, "this$0");
                // setValue updates purchases at once and, by LiveData rules, has to run on the
                // main thread. The event and the loading flag are posted and arrive later, after
                // purchases already holds the list.
                billingViewModel.purchases.setValue(list);
                billingViewModel.events.postValue(Unit.INSTANCE);
                billingViewModel.loading.postValue(Boolean.TRUE);
                return;
        }
    }
}
