/*
 * Declares how the app asks for ads consent without implementing it. The consent information is
 * passed around as a plain Object, so mapConsentStatus and resetConsent take whatever
 * getConsentInformation returned. The asking methods report back through Function0 callbacks
 * instead of return values.
 */
package privacy;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A way of asking the user for ads consent. The implementation (consent.UmpConsentForm) talks to
 * the consent SDK.
 */
public abstract class ConsentForm {

    /** The SDK's consent information for this app. */
    public abstract Object getConsentInformation(Context context);

    public abstract boolean isConsentObtained(Context context);

    public abstract boolean isPrivacyOptionsRequired();

    /** True when consent is required, false when not, null when unknown or already obtained. */
    public abstract Boolean mapConsentStatus(Object info);

    /** Forgets the stored consent and asks again. */
    public abstract void resetConsent(Activity activity, Object consentInfo, Function0<Unit> onComplete, Function0<Unit> onError);

    /** Updates the consent information and shows the form when one is available. */
    public abstract void requestConsent(Activity activity, Function0<Unit> onComplete);
}
