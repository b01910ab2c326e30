package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code OnADJPVerificationFinished}: told the
 * answer to a verification.
 */
public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
