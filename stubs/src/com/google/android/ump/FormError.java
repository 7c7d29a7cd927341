package com.google.android.ump;

/** Stand-in for the consent SDK's form error: a message only. */
public class FormError {
    public final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
