package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's {@code com.applovin.sdk.AppLovinPrivacySettings}: records the user's
 * consent as it is told.
 */
public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    /** False until consent has been set. */
    public static boolean hasUserConsent(Context context) {
        return hasUserConsent != null && hasUserConsent;
    }

    public static boolean isUserConsentSet(Context context) {
        return hasUserConsent != null;
    }

    /** Stand-in only, for tests: forgets the consent. */
    public static void reset() {
        hasUserConsent = null;
    }
}
