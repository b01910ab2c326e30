package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the MAX ad servers behind the stand-in ad classes of this package; not an SDK
 * class. It decides how a load and a show end: no ad server can be reached here, so by default
 * every load fails with "no fill". A test's own call to {@link #setFill(boolean)} makes loads
 * succeed, and {@link #setShowOutcome(ShowOutcome)} says how a shown ad ends. Like the SDK, the
 * ads answer later, on the main thread (under Robolectric, when the main looper runs).
 */
public final class StandInAdServer {

    /** How a shown ad ends. */
    public enum ShowOutcome {
        /** Displayed and watched to the end (a rewarded ad rewards), then closed. */
        WATCHED,
        /** Displayed and closed before the end (a rewarded ad does not reward). */
        CLOSED_EARLY,
        /** Could not be displayed. */
        DISPLAY_FAILED
    }

    /** The code of a load that found no ad. */
    public static final int NO_FILL = 204;
    /** The code of a display that failed. */
    public static final int DISPLAY_FAILED = -23;
    /** The code of a show called while no ad is ready. */
    public static final int AD_NOT_READY = -24;

    private static volatile boolean fill;
    private static volatile ShowOutcome showOutcome = ShowOutcome.WATCHED;

    private StandInAdServer() {
    }

    /** Whether loads answered from now on find an ad (default: false, every load fails). */
    public static void setFill(boolean fill) {
        StandInAdServer.fill = fill;
    }

    public static boolean isFill() {
        return fill;
    }

    /** How ads shown from now on end (default: {@link ShowOutcome#WATCHED}). */
    public static void setShowOutcome(ShowOutcome showOutcome) {
        StandInAdServer.showOutcome = showOutcome;
    }

    public static ShowOutcome getShowOutcome() {
        return showOutcome;
    }

    /**
     * For tests: back to the defaults, and forgets the ads made so far, the SDK's initialization
     * and the consent.
     */
    public static void reset() {
        fill = false;
        showOutcome = ShowOutcome.WATCHED;
        MaxInterstitialAd.forgetInstances();
        MaxRewardedAd.forgetInstances();
        MaxAdView.forgetInstances();
        AppLovinSdk.reset();
        AppLovinPrivacySettings.reset();
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError(" + code + ", " + message + ")";
            }
        };
    }
}
