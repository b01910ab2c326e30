package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.MaxReward}: what a rewarded ad grants.
 */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
