package com.applovin.sdk;

/**
 * Stand-in for AppLovin's {@code com.applovin.sdk.AppLovinSdkConfiguration}, the configuration an
 * initialized SDK hands its listener. The game reads nothing from it.
 */
public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
