/*
 * Keeps one MAX interstitial loaded and shows it on request, reporting requests, views and clicks
 * to AdsAnalytics and load outcomes to GameAnalyst. A load starts in the constructor, after the ad
 * is hidden or fails to display, after a backoff delay when loading fails, and whenever isLoaded
 * finds the ad not ready. The placement passed to show is held until the display callback so that
 * the shown event can be tagged with it.
 */
package tower.defense.game.android.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.TimeUnit;

import lv.yarr.ads.AdAction;
import lv.yarr.ads.AdType;
import lv.yarr.ads.AdsAnalytics;
import lv.yarr.ads.Pausable;
import lv.yarr.defence.analytics.GameAnalyst;

public class AndroidMaxInterstitialHandler {

    private final AdDisplayDelegateAdapter displayDelegate = new AdDisplayDelegateAdapter();
    private final AdsAnalytics adsAnalytics;

    /**
     * Set just before showAd and read in onAdDisplayed; it keeps the last placement afterwards.
     */
    private String showingPlacement;

    private MaxInterstitialAd interstitialAd;
    /**
     * Consecutive failed loads, reset by a successful load; drives the retry delay.
     */
    private int retryAttempt;

    public AndroidMaxInterstitialHandler(Activity activity, Pausable pausable, AdsAnalytics adsAnalytics) {

        this.adsAnalytics = adsAnalytics;

        interstitialAd = new MaxInterstitialAd("INTERSTITIAL_AD_UNIT_ID", activity);
        interstitialAd.setListener(displayDelegate);
        load();
    }

    /**
     * A not-ready ad triggers another loadAd, so each poll while it is not ready also logs a
     * REQUEST event.
     */
    public boolean isLoaded() {
        if (interstitialAd.isReady()) return true;

        load();
        return false;
    }

    public void show(String placementName) {
        // When the ad is not ready, nothing is shown and no view is reported; the check itself
        // starts a load.
        if (isLoaded()) {
            showingPlacement = placementName;
            interstitialAd.showAd();
        }
    }

    private void load() {
        interstitialAd.loadAd();
        adsAnalytics.logAdEvent(AdType.INTERSTITIAL, AdAction.REQUEST);
    }

    private class AdDisplayDelegateAdapter implements MaxAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
            retryAttempt = 0;// Reset retry attempt
            GameAnalyst.logLoadedInterstitial();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {

            retryAttempt++;
            // Exponential backoff capped at 2^6 seconds: the first failure waits 2 s, the third 8
            // s, and the sixth and later 64 s.
            long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            // Handler() binds to the current thread's looper, so the retry runs on the thread that
            // delivered this callback.
            new Handler().postDelayed( () -> load(), delayMillis );

            GameAnalyst.logNotLoadedInterstitial(error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            adsAnalytics.logAdEvent(AdType.INTERSTITIAL, AdAction.VIEW);
            GameAnalyst.logShownInterstitial(showingPlacement);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Preloads the next interstitial as soon as this one closes.
            load();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            adsAnalytics.logAdEvent(AdType.INTERSTITIAL, AdAction.CLICK);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            load();
        }
    }
}
