package lv.yarr.defence.desktop;

import com.badlogic.gdx.math.Vector2;

import lv.yarr.ads.AdsService;
import lv.yarr.ads.EmptyAdsService;
import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.DebugAnalytics;
import lv.yarr.defence.ActionResolver;
import lv.yarr.defence.App;
import lv.yarr.defence.notifications.EmptyNotificationService;
import lv.yarr.defence.notifications.NotificationService;

/**
 * The platform side on a desktop, which has no ad, analytics or notification SDKs: ads come from
 * EmptyAdsService, analytics are logged by DebugAnalytics. A desktop can't tell where its player
 * is, so GDPR applies; haptics and rate-us do nothing.
 */
public class DesktopActionResolver implements ActionResolver {
    private final Analytics analytics = new DebugAnalytics();
    private final NotificationService notifications = new EmptyNotificationService();
    private final Vector2 safeAreaInsets = new Vector2();
    private AdsService ads;

    @Override
    public Analytics getAnalyticService() {
        return analytics;
    }

    @Override
    public boolean isGdprApplicable() {
        return true;
    }

    @Override
    public void hapticFeedback() {
    }

    @Override
    public void showRateUs() {
    }

    /**
     * GdprManager passes (applicable, ads allowed, analytics allowed); the ads and analytics
     * consents go on to their services.
     */
    @Override
    public void onGdprConsentReady(boolean gdprApplicable, boolean adsAllowed, boolean analyticsAllowed) {
        getAds().onGdprSettingChanged(adsAllowed);
        analytics.onGdprSettingChanged(analyticsAllowed);
    }

    /** Created on first use, when the App that counts ad events exists. */
    @Override
    public AdsService getAds() {
        if (ads == null) {
            ads = new EmptyAdsService(App.inst().getAdsAnalytics());
        }
        return ads;
    }

    @Override
    public NotificationService getNotifications() {
        return notifications;
    }

    @Override
    public Vector2 getSafeAreaInsets() {
        return safeAreaInsets;
    }
}
