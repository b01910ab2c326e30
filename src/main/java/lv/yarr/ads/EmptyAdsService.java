/*
 * Ad service that shows no real ads: banner, init and GDPR calls only log, and interstitials never
 * report loaded. Rewarded video is simulated with libGDX Timer tasks. cacheRewardedVideo marks a
 * video loaded after 2.5 seconds. showRewardedVideo clears that flag and, 2 seconds later, reports
 * a rewarded close and starts caching again. Each change of the loaded flag is pushed to the
 * availability listener when one is set.
 */
package lv.yarr.ads;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;

public class EmptyAdsService implements AdsService {
    private static final String TAG = "EmptyAdsService";

    private final AdsAnalytics adsAnalytics;

    private RewardedAvailabilityListener rewardedAvailabilityListener;
    private boolean rewardedLoaded;

    public EmptyAdsService(AdsAnalytics adsAnalytics) {
        this.adsAnalytics = adsAnalytics;
    }

    @Override
    public void init(boolean isTablet, Pausable listener) {
        Gdx.app.log(TAG, "init");
    }

    @Override
    public boolean isInterstitialLoaded(String placement) {
        return false;
    }

    @Override
    public void showInterstitial(String placement) {
        Gdx.app.log(TAG, "showInterstitial, placement: " + placement);
    }

    @Override
    public void cacheRewardedVideo() {
        Gdx.app.log(TAG, "cacheRewardedVideo");
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                rewardedLoaded = true;
                notifyRewardedState();
            }
        }, 2.5f);
    }

    @Override
    public boolean isRewardedLoaded(String placement) {
        return rewardedLoaded;
    }

    @Override
    public void showRewardedVideo(String placement, final RewardedVideoResultListener rewardedListener) {
        // Showing without a loaded video only logs an error, and the result listener is not
        // called.
        if (!rewardedLoaded) {
            Gdx.app.error(TAG, "Trying to show rewarded video while it's not loaded");
            return;
        }
        // The flag is cleared first, so a second show before the 2-second close is refused.
        rewardedLoaded = false;
        notifyRewardedState();
        Gdx.app.log(TAG, "showRewardedVideo, placement:" + placement);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Always reports rewarded, then re-caches, so a new video becomes available about
                // 2.5 seconds after the close.
                rewardedListener.onVideoClosed(true);
                cacheRewardedVideo();
            }
        }, 2f);
    }

    @Override
    public void setRewardedAvailabilityListener(RewardedAvailabilityListener rewardedAvailabilityListener) {
        this.rewardedAvailabilityListener = rewardedAvailabilityListener;
        Gdx.app.log(TAG, "setRewardedAvailabilityListener");
    }

    private void notifyRewardedState() {
        if (rewardedAvailabilityListener != null) {
            rewardedAvailabilityListener.onAvailabilityChanged(rewardedLoaded);
        }
    }

    @Override
    public void showBanner() {
        Gdx.app.log(TAG, "showBanner");
    }

    @Override
    public void hideBanner() {
        Gdx.app.log(TAG, "hideBanner");
    }

    @Override
    public void onGdprSettingChanged(boolean allowed) {
        Gdx.app.log(TAG, "onGdprSettingChanged");
    }
}
