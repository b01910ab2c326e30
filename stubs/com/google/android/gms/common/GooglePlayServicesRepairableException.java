package com.google.android.gms.common;

import android.content.Intent;

/**
 * Stand-in for Play services' {@code com.google.android.gms.common.GooglePlayServicesRepairableException}:
 * Google Play services are there but need the user to update or enable them.
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;
    private final Intent intent;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message, Intent intent) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
        this.intent = intent;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
