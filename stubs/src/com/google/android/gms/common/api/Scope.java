package com.google.android.gms.common.api;

/** Stand-in for play services' OAuth scope, as read by app.status.ScopeCreator. */
public final class Scope {
    public final int versionCode;
    public final String scopeUri;

    public Scope(int versionCode, String scopeUri) {
        this.versionCode = versionCode;
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
