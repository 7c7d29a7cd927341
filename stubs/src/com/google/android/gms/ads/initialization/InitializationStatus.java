package com.google.android.gms.ads.initialization;

/** Stand-in for the ads SDK's initialisation status: initialisation always completes. */
public class InitializationStatus {
}
