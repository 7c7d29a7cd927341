package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the consent SDK's debug settings, built by its Builder. */
public class ConsentDebugSettings {
    public int geography;
    public List<String> testDeviceIds;

    /**
     * Only EEA is defined here; the SDK also has disabled and not-EEA values.
     */
    public @interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        public final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
            settings.testDeviceIds = new ArrayList<>();
        }

        public Builder setDebugGeography(int geography) {
            settings.geography = geography;
            return this;
        }

        public Builder addTestDeviceHashedId(String id) {
            settings.testDeviceIds.add(id);
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
