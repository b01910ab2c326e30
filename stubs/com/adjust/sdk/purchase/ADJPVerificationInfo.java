package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code ADJPVerificationInfo}: the answer to
 * one verification.
 */
public class ADJPVerificationInfo {
    private final ADJPVerificationState verificationState;
    private final Integer statusCode;
    private final String message;

    public ADJPVerificationInfo(ADJPVerificationState verificationState, Integer statusCode, String message) {
        this.verificationState = verificationState;
        this.statusCode = statusCode;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }

    /** The verification server's status code, or null when no server answered. */
    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
