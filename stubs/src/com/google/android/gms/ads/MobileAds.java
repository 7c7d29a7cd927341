package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the mobile ads SDK entry point (not served by any registry reached here). It serves
 * no ads: initialisation completes at once and only the mute flag is kept.
 */
public final class MobileAds {
    public static boolean muted;

    /** Reports completion at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setAppMuted(boolean mute) {
        muted = mute;
    }
}
