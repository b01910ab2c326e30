package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's {@code com.adjust.sdk.AdjustConfig}: the app token and environment
 * the SDK is started with.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String appToken;
    private final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }
}
