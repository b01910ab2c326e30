package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's {@code com.appsflyer.AppsFlyerConversionListener}: told the
 * install's attribution data.
 */
public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
