package com.google.android.gms.ads;

/** Stand-in for the ads SDK's ad request, built by its Builder. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
