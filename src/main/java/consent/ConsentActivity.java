/*
 * Lets consent code work with any screen that implements it: the implementer stores and returns
 * the ConsentInformation and receives onConsentFormDismissed with the form's FormError.
 */
package consent;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

/**
 * A screen that can ask for ads consent: it keeps the consent information of the last request and
 * hears when the consent form is closed.
 */
public interface ConsentActivity {
    ConsentInformation getConsentInformation();

    void setConsentInformation(ConsentInformation consentInformation);

    void onConsentFormDismissed(FormError formError);
}
