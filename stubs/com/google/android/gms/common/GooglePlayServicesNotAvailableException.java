package com.google.android.gms.common;

/**
 * Stand-in for Play services' {@code com.google.android.gms.common.GooglePlayServicesNotAvailableException}:
 * Google Play services are missing on the device.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
