package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.MaxError}: why a load or a display
 * failed.
 */
public interface MaxError {
    int getCode();

    String getMessage();
}
