/*
 * Adapts the game's AdsService interface to AppLovin MAX. The constructor selects MAX mediation
 * and applies GDPR consent, and init starts the SDK; its completion callback builds the
 * interstitial and rewarded handlers. The ad calls forward to those handlers and treat a handler
 * that is still null, because init has not finished or ads are disabled, as not loaded or as an
 * invalid call. The rewarded availability listener is kept here so it reaches the rewarded handler
 * whichever of the two is set up first.
 */
package tower.defense.game.android.applovin;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.badlogic.gdx.Gdx;
import com.facebook.ads.AdSettings;

import lv.yarr.ads.AdAction;
import lv.yarr.ads.AdType;
import lv.yarr.ads.AdsAnalytics;
import lv.yarr.ads.AdsService;
import lv.yarr.ads.Pausable;
import lv.yarr.ads.RewardedAvailabilityListener;
import lv.yarr.ads.RewardedVideoResultListener;

public class AndroidMaxAdsService implements AdsService {

    private static final String TAG = AndroidMaxAdsService.class.getSimpleName();

    private final AdsAnalytics adsAnalytics;

    private Activity activity;
    /**
     * Created only inside the SDK initialization callback and only when ads are not disabled, so
     * it stays null until then.
     */
    private AndroidMaxInterstitialHandler interstitialAdHandler;
    /**
     * Created in the SDK callback regardless of the ads-disabled flag, so rewarded videos stay
     * available when other ads are turned off.
     */
    private AndroidMaxRewardedHandler rewardedHandler;
    private AndroidMaxBannerHandler bannerAdHandler;
    /**
     * Remembered so that a listener set before initialization completes still reaches the rewarded
     * handler.
     */
    private RewardedAvailabilityListener rewardedAvailabilityListener;

    public AndroidMaxAdsService(Activity activity, AdsAnalytics adsAnalytics,
                                boolean isGDPRApplicable, boolean userGDPRAccepted)  {
        this.adsAnalytics = adsAnalytics;
        this.activity = activity;

        // Set in the constructor, ahead of the initializeSdk call made in init.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");

        // Consent is recorded only when GDPR applies; later changes arrive through
        // onGdprSettingChanged.
        if (isGDPRApplicable) {
            AppLovinPrivacySettings.setHasUserConsent(userGDPRAccepted, activity);
        }

        AdSettings.setDataProcessingOptions(new String[] {});

    }

    @Override
    public void init(boolean isAdsDisabled, Pausable pausable) {
        // Handlers are built asynchronously once the SDK reports it is ready, so calls made before
        // then see null handlers.
        AppLovinSdk.initializeSdk(activity, configuration -> {
            if (!isAdsDisabled) {
                interstitialAdHandler = new AndroidMaxInterstitialHandler(activity, pausable, adsAnalytics);
            }

            rewardedHandler = new AndroidMaxRewardedHandler(activity, pausable, adsAnalytics);
            // Covers the case where setRewardedAvailabilityListener ran before initialization
            // finished.
            if (rewardedAvailabilityListener != null) {
                rewardedHandler.setRewardedAvailabilityListener(rewardedAvailabilityListener);
            }
        });
    }

    @Override
    public boolean isInterstitialLoaded(String placementName) {
        // False before init completes and when ads are disabled; otherwise the handler's isLoaded
        // may also start a new load.
        return interstitialAdHandler != null && interstitialAdHandler.isLoaded();
    }

    @Override
    public void showInterstitial(String placementName) {
        if (interstitialAdHandler == null) {
            Gdx.app.error(TAG, "Invalid call");
            return;
        }
        interstitialAdHandler.show(placementName);
    }

    @Override
    public void cacheRewardedVideo() {
        // A silent no-op until the SDK callback has created the handler.
        if (rewardedHandler != null) {
            rewardedHandler.load();
        }
    }

    @Override
    public boolean isRewardedLoaded(String placementName) {
        return rewardedHandler != null && rewardedHandler.isLoaded();
    }

    @Override
    public void showRewardedVideo(String placementName, RewardedVideoResultListener listener) {
        if (rewardedHandler == null) {
            Gdx.app.error(TAG, "Invalid call");
            return;
        }
        rewardedHandler.show(placementName, listener);
    }

    @Override
    public void setRewardedAvailabilityListener(RewardedAvailabilityListener listener) {
        // Stored first so the init callback can still apply it when this call comes too early and
        // logs an error.
        rewardedAvailabilityListener = listener;
        if (rewardedHandler == null) {
            Gdx.app.error(TAG, "Invalid call");
            return;
        }

        rewardedHandler.setRewardedAvailabilityListener(listener);
    }

    @Override
    public void showBanner() {
        // Banner calls do nothing while bannerAdHandler is null, and a REQUEST event is logged
        // only when show is actually forwarded.
        if (bannerAdHandler != null) {
            bannerAdHandler.show();
            adsAnalytics.logAdEvent(AdType.BANNER, AdAction.REQUEST);
        }
    }

    @Override
    public void hideBanner() {
        if (bannerAdHandler != null) {
            bannerAdHandler.hide();
        }
    }

    @Override
    public void onGdprSettingChanged(boolean isAccepted) {
        // Applies consent unconditionally, unlike the constructor, which does so only when GDPR
        // applies.
        AppLovinPrivacySettings.setHasUserConsent(isAccepted, activity);
    }
}
