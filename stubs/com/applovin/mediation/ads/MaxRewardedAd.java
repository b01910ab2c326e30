package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's {@code com.applovin.mediation.ads.MaxRewardedAd}: one instance per ad
 * unit, as in the SDK. Loads and shows are answered as {@link StandInAdServer} says; an ad watched
 * to the end tells that the video started, completed and rewarded before it closes, one closed
 * early only that it started.
 */
public class MaxRewardedAd extends StandInFullscreenAd {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    @Override
    void playOut(MaxAd ad, boolean watchedToEnd) {
        listener.onRewardedVideoStarted(ad);
        if (!watchedToEnd) return;
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward() {
            @Override
            public String getLabel() {
                return "";
            }

            @Override
            public int getAmount() {
                return 0;
            }
        });
    }

    static synchronized void forgetInstances() {
        instances.clear();
    }
}
