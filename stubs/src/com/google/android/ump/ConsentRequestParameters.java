package com.google.android.ump;

/** Stand-in for the consent SDK's request parameters, built by its Builder. */
public class ConsentRequestParameters {
    public ConsentDebugSettings debugSettings;

    public static class Builder {
        public final ConsentRequestParameters params = new ConsentRequestParameters();

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            params.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
