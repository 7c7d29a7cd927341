package com.google.android.gms.common.api;

import android.app.PendingIntent;

/** Stand-in for play services' API status, as read by app.status.StatusCreator. */
public final class Status {
    public final int versionCode;
    public final int statusCode;
    public final String statusMessage;
    public final PendingIntent pendingIntent;
    public final p1.b_2 connectionResult;

    public Status(int versionCode, int statusCode, String statusMessage, PendingIntent pendingIntent, p1.b_2 connectionResult) {
        this.versionCode = versionCode;
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.pendingIntent = pendingIntent;
        this.connectionResult = connectionResult;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
