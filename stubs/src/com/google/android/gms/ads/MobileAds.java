package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK entry point (not served by any registry reached here). It serves
 * no ads: initialisation completes at once and only the mute flag is kept.
 */
public final class MobileAds {
    public static boolean muted;

    public interface OnInitializationComplete {
        void a(V0.b_2 status);
    }

    /** Initialise: reports completion at once. */
    public static void a(Context context, OnInitializationComplete listener) {
        listener.a(new V0.b_2());
    }

    /** Mute or unmute ad sound. */
    public static void b(boolean mute) {
        muted = mute;
    }
}
