package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's {@code com.appsflyer.AppsFlyerInAppPurchaseValidatorListener}:
 * told how a purchase validation ended.
 */
public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
