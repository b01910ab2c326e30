package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.MaxAd}: the ad a listener call is
 * about.
 */
public interface MaxAd {
    String getAdUnitId();
}
