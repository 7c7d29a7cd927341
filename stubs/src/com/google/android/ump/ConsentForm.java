package com.google.android.ump;

import android.app.Activity;

import java.util.function.Consumer;

/** Stand-in for the consent SDK's consent form: there is nothing to show, so it is dismissed at once. */
public class ConsentForm {
    public void show(Activity activity, Consumer<FormError> onDismissed) {
        onDismissed.accept(null);
    }
}
