package com.adjust.sdk.purchase;

/**
 * Stand-in for the Adjust purchase verification SDK's {@code ADJPLogLevel}.
 */
public enum ADJPLogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
}
