package com.google.android.ump;

import android.app.Activity;

import java.util.function.Consumer;

/**
 * Stand-in for the consent SDK's consent information. No consent is needed where this runs: an
 * update succeeds at once with status NOT_REQUIRED, and no form is available.
 */
public class ConsentInformation {
    public int status = ConsentStatus.UNKNOWN;

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, Runnable onUpdated, Consumer<FormError> onFailed) {
        status = ConsentStatus.NOT_REQUIRED;
        onUpdated.run();
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }
}
