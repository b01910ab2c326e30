/*
 * Contract for an ad backend that covers interstitials, rewarded videos and banners, plus a nested
 * builder base for concrete services. init takes a Pausable listener. Rewarded results come back
 * through RewardedVideoResultListener, and availability changes come through
 * RewardedAvailabilityListener.
 */
package lv.yarr.ads;

public interface AdsService {

    void init(boolean isTablet, Pausable listener);

    void cacheRewardedVideo();

    boolean isInterstitialLoaded(String placement);
    boolean isRewardedLoaded(String placement);

    void showInterstitial(String placement);
    void showRewardedVideo(String placement, RewardedVideoResultListener rewardedListener);
    void setRewardedAvailabilityListener(RewardedAvailabilityListener listener);
    void showBanner();
    void hideBanner();

    void onGdprSettingChanged(boolean allowed);

    abstract class Builder<O extends AdsService> {
        /**
         * Defaults to the no-op EMPTY analytics, so build works without a call to analytics.
         */
        protected AdsAnalytics adsAnalytics = AdsAnalytics.EMPTY;
        protected boolean isTablet = false;
        protected boolean isDebug = false;
        protected final String adsId;

        public Builder(String adsId) {
            this.adsId = adsId;
        }

        /**
         * Rejects null, so a built service never receives a null adsAnalytics from this builder.
         */
        public Builder<O> analytics(AdsAnalytics adsAnalytics) {
            if (adsAnalytics == null) {
                throw new IllegalArgumentException("adsAnalytics can't be null");
            }
            this.adsAnalytics = adsAnalytics;
            return this;
        }

        public Builder<O> isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder<O> isTablet(boolean isTablet) {
            this.isTablet = isTablet;
            return this;
        }

        public abstract O build();
    }
}
