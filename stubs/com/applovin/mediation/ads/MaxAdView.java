package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.ads.MaxAdView}, a banner view. A load is
 * answered as {@link StandInAdServer} says; it records whether it is told to refresh, and draws
 * nothing.
 */
public class MaxAdView extends View {

    private static MaxAdView lastCreated;

    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private int loadCount;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
        lastCreated = this;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        loadCount++;
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (StandInAdServer.isFill()) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, StandInAdServer.error(StandInAdServer.NO_FILL, "No fill"));
            }
        });
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    /** Stand-in only: whether it was last told to refresh (as the SDK, it starts refreshing). */
    public boolean isAutoRefreshing() {
        return autoRefresh;
    }

    /** Stand-in only: how many loads it was told. */
    public int getLoadCount() {
        return loadCount;
    }

    /** Stand-in only, for tests: the banner made last, or null. */
    public static MaxAdView getLastCreated() {
        return lastCreated;
    }

    static void forgetInstances() {
        lastCreated = null;
    }
}
