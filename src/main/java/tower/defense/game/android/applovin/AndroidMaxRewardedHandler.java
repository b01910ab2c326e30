/*
 * Wraps a MAX rewarded ad. It loads the ad up front and again after each close or failure, reports
 * availability changes to an optional listener, and delivers one success or failure result per
 * show call to a RewardedVideoResultListener. At most one result listener is pending at a time;
 * onClose reports to it and clears it, so later callbacks for the same ad find nothing to notify.
 * Failed loads are retried with the same capped exponential backoff as interstitials.
 */
package tower.defense.game.android.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.badlogic.gdx.Gdx;

import java.util.concurrent.TimeUnit;

import lv.yarr.ads.AdAction;
import lv.yarr.ads.AdType;
import lv.yarr.ads.AdsAnalytics;
import lv.yarr.ads.Pausable;
import lv.yarr.ads.RewardedAvailabilityListener;
import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.defence.analytics.GameAnalyst;

public class AndroidMaxRewardedHandler {

    private static final String TAG = AndroidMaxRewardedHandler.class.getSimpleName();

    private final AdRewardDelegateImpl rewardDelegate = new AdRewardDelegateImpl();
    private final AdsAnalytics adsAnalytics;

    private final MaxRewardedAd maRewardedAd;
    /**
     * Receives the result of the current show; null when no show is waiting.
     */
    private RewardedVideoResultListener resultListener;
    private RewardedAvailabilityListener availabilityListener;
    /**
     * Placement of the ad being shown, used to tag the shown-rewarded analytics event.
     */
    private String lastPlacement;

    private int retryAttempt;

    public AndroidMaxRewardedHandler(Activity activity, Pausable pausable, AdsAnalytics adsAnalytics) {
        this.adsAnalytics = adsAnalytics;

        maRewardedAd = MaxRewardedAd.getInstance( "REWARDED_AD_UNIT_ID", activity );
        maRewardedAd.setListener(rewardDelegate);

        load();
    }

    public void load() {
        maRewardedAd.loadAd();
        adsAnalytics.logAdEvent(AdType.REWARDED, AdAction.REQUEST);
    }

    public boolean isLoaded() {
        // A not-ready ad triggers a new load and REQUEST event as a side effect of the check.
        if (maRewardedAd.isReady()) return true;

        load();
        return false;
    }

    public void setRewardedAvailabilityListener(RewardedAvailabilityListener availabilityListener) {
        this.availabilityListener = availabilityListener;
    }

    public void show(String placementName, RewardedVideoResultListener resultListener) {
        // A previous show that is still waiting is resolved as failed before it is replaced, so no
        // caller is left without a result.
        if (this.resultListener != null) {
            Gdx.app.error(TAG, "resultListener already exists");
            this.resultListener.onVideoClosed(false);
        }
        this.resultListener = resultListener;

        // A not-ready ad fails at once through onClose, which also clears the listener just
        // stored.
        if (!isLoaded()) {
            Gdx.app.error(TAG, "Trying to show not loaded ad");
            onClose(false);
            return;
        }

        lastPlacement = placementName;
        maRewardedAd.showAd();
    }

    /**
     * Clearing the listener makes later close signals no-ops: if onUserRewarded has already
     * delivered true, the following onClose(false) from onAdHidden finds null and does nothing.
     */
    private void onClose(boolean success) {
        if (resultListener != null) {
            resultListener.onVideoClosed(success);
            resultListener = null;
        }
    }

    private void onAvailabilityChange(boolean available) {
        if (availabilityListener != null) {
            availabilityListener.onAvailabilityChanged(available);
        }
    }

    private class AdRewardDelegateImpl implements MaxRewardedAdListener {


        @Override
        public void onRewardedVideoStarted(MaxAd ad) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            // Completion also counts as success; whichever of this and onUserRewarded arrives
            // first delivers the result.
            onClose(true);
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            onClose(true);
            // The VIEW analytics event is logged when the reward is granted, not when the ad is
            // displayed.
            adsAnalytics.logAdEvent(AdType.REWARDED, AdAction.VIEW);
            GameAnalyst.logShownRewarded(lastPlacement);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            retryAttempt = 0;// Reset retry attempt
            // Availability is signalled true on each successful load, and false on a failed load
            // and on hide.
            onAvailabilityChange(true);
            GameAnalyst.logLoadedRewarded();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            retryAttempt++;
            // Waits 2^min(6, attempts) seconds, for example 2 s after the first failure, capped at
            // 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            new Handler().postDelayed( () -> load(), delayMillis );

            onAvailabilityChange(false);

            GameAnalyst.logNotLoadedRewarded(error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The shown ad is used up, so availability drops to false until the next load
            // succeeds, and any undelivered result counts as failure.
            onAvailabilityChange(false);
            onClose(false);
            load();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            adsAnalytics.logAdEvent(AdType.REWARDED, AdAction.CLICK);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Reloads and reports failure to any caller still waiting.
            load();
            onClose(false);
        }
    }
}
