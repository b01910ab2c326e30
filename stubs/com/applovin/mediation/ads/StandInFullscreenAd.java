package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Part of the MAX stand-ins, not an SDK class: what the stand-in interstitial and rewarded ads
 * share. A load asks {@link StandInAdServer} and answers later; a loaded ad is ready until it is
 * shown; a show plays out as {@link StandInAdServer#getShowOutcome()} says.
 */
abstract class StandInFullscreenAd {

    private final String adUnitId;
    private final MaxAd ad;
    private volatile MaxAdListener listener;
    private volatile boolean loading;
    private volatile boolean ready;
    private int loadCount;
    private int showCount;

    StandInFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = () -> adUnitId;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isReady() {
        return ready;
    }

    /** A load while one is on its way, or while an ad is ready, is counted and otherwise ignored. */
    public void loadAd() {
        loadCount++;
        if (loading || ready) return;
        loading = true;
        StandInAdServer.post(() -> {
            loading = false;
            if (StandInAdServer.isFill()) {
                ready = true;
                if (listener != null) listener.onAdLoaded(ad);
            } else if (listener != null) {
                listener.onAdLoadFailed(adUnitId, StandInAdServer.error(StandInAdServer.NO_FILL, "No fill"));
            }
        });
    }

    /** A shown ad is used up: it is no longer ready and has to be loaded again. */
    public void showAd() {
        showCount++;
        if (!ready) {
            StandInAdServer.post(() -> {
                if (listener != null) {
                    listener.onAdDisplayFailed(ad, StandInAdServer.error(StandInAdServer.AD_NOT_READY, "Ad is not ready"));
                }
            });
            return;
        }
        ready = false;
        StandInAdServer.ShowOutcome outcome = StandInAdServer.getShowOutcome();
        StandInAdServer.post(() -> {
            if (listener == null) return;
            if (outcome == StandInAdServer.ShowOutcome.DISPLAY_FAILED) {
                listener.onAdDisplayFailed(ad, StandInAdServer.error(StandInAdServer.DISPLAY_FAILED, "Display failed"));
                return;
            }
            listener.onAdDisplayed(ad);
            playOut(ad, outcome == StandInAdServer.ShowOutcome.WATCHED);
            listener.onAdHidden(ad);
        });
    }

    /** Between display and close: what the ad tells while it plays. */
    void playOut(MaxAd ad, boolean watchedToEnd) {
    }

    /** Stand-in only: how many loads it was told. */
    public int getLoadCount() {
        return loadCount;
    }

    /** Stand-in only: how many shows it was told. */
    public int getShowCount() {
        return showCount;
    }
}
