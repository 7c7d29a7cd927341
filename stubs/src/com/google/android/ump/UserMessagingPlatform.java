package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import java.util.function.Consumer;

/** Stand-in for the consent SDK's entry point. */
public final class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    /** No form is available. */
    public static void loadConsentForm(Activity activity, Consumer<ConsentForm> onLoaded, Consumer<FormError> onFailed) {
        onFailed.accept(new FormError("No consent form available"));
    }
}
