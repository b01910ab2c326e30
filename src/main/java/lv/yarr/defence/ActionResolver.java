/*
 * Platform-side services the game core calls through one object: haptics, the rating prompt,
 * consent results, ads and notifications, plus analytics inherited from AnalyticsProvider.
 */
package lv.yarr.defence;

import com.badlogic.gdx.math.Vector2;

import lv.yarr.ads.AdsService;
import lv.yarr.analytics.AnalyticsProvider;
import lv.yarr.defence.notifications.NotificationService;

public interface ActionResolver extends AnalyticsProvider {
    boolean isGdprApplicable();
    void hapticFeedback();

    void showRateUs();
    void onGdprConsentReady(boolean gdprApplicable, boolean adsAllowed, boolean analyticsAllowed);

    AdsService getAds();
    NotificationService getNotifications();

    @Deprecated
    Vector2 getSafeAreaInsets();
}
