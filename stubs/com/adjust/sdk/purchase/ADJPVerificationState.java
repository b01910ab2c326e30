package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code ADJPVerificationState}: how a
 * verification ended.
 */
public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}
