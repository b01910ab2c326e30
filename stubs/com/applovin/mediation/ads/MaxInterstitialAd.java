package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.ads.MaxInterstitialAd}. Loads and
 * shows are answered as {@link StandInAdServer} says; a shown interstitial is displayed and then
 * closed.
 */
public class MaxInterstitialAd extends StandInFullscreenAd {

    private static MaxInterstitialAd lastCreated;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
        lastCreated = this;
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }

    /** Stand-in only, for tests: the interstitial made last, or null. */
    public static MaxInterstitialAd getLastCreated() {
        return lastCreated;
    }

    static void forgetInstances() {
        lastCreated = null;
    }
}
