/*
 * Callbacks for each stage of the UMP consent flow run by ConsentManager2.
 */
package com.zenratra.auth.gdpr;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public interface ConsentFormListener {

    void onConsentInfoUpdateSuccess();

    void onConsentInfoUpdateFailure(FormError formError);

    void onConsentFormLoadSuccess(ConsentForm form);

    void onConsentFormLoadFailure(FormError formError);

    void onConsentFormDismissed(FormError formError);

    /**
     * status is 0 when a form is available, 1 when none is, 2 when consent is not REQUIRED, and 3
     * when no form is loaded.
     */
    void onFormStatus(int status, String msg);

}
