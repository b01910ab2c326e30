/*
 * Wraps each platform service the game reaches through DesktopActionResolver. The analytics and
 * notification spies exist from construction, while the ads spy is built on first request, because
 * it needs App.inst() for the ads analytics. Each recorded call is appended to one of three public
 * lists before being forwarded, so tests read ads, notifications and events in call order; count
 * and event search events by name.
 */
package lv.yarr.testsupport;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import lv.yarr.ads.AdsService;
import lv.yarr.ads.EmptyAdsService;
import lv.yarr.ads.Pausable;
import lv.yarr.ads.RewardedAvailabilityListener;
import lv.yarr.ads.RewardedVideoResultListener;
import lv.yarr.analytics.Analytics;
import lv.yarr.analytics.DebugAnalytics;
import lv.yarr.analytics.RevenueParams;
import lv.yarr.defence.App;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.notifications.EmptyNotificationService;
import lv.yarr.defence.notifications.NotificationService;
import lv.yarr.defence.notifications.NotificationType;

/**
 * The desktop resolver with a spy on each platform service: what the game asks of the ads,
 * notification and analytics services is recorded, then handed on to the desktop's own services
 * (EmptyAdsService, EmptyNotificationService, DebugAnalytics). Two answers are the test's to give:
 * whether push permission is granted (the desktop service always says yes) and whether an
 * interstitial is loaded (the desktop service never has one).
 */
public class RecordingResolver extends DesktopActionResolver {
    /** An analytics call: an event, a revenue ("revenue:" + name) or a user property set. */
    public static class Event {
        /**
         * The name as logged; revenue records carry a "revenue:" prefix and user properties the
         * name "identifyUser".
         */
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            // The params are copied, so later changes to the caller's map do not alter the record;
            // null becomes an empty map, so toString prints "{}".
            this.params = params == null ? new HashMap<>() : new HashMap<>(params);
        }

        @Override
        public String toString() {
            // For example "1minutePlayed{}".
            return name + params;
        }
    }

    /** Calls on the ads service, e.g. "showRewardedVideo ad_rewarded_shop_chest". */
    public final Array<String> ads = new Array<>();
    /** Calls on the notification service, e.g. "askForPermission", "FREE_CHEST 86400 <text>". */
    public final Array<String> notifications = new Array<>();
    /**
     * Every analytics call except GDPR changes, in call order; count and event read this list.
     */
    public final Array<Event> events = new Array<>();

    /**
     * Read on every hasPushPermissions call, so a test can change it mid-run and the next check
     * sees it.
     */
    public boolean pushPermission = true;
    /**
     * False unless a test sets it; isInterstitialLoaded returns it without asking the real
     * service.
     */
    public boolean interstitialLoaded;

    private final Analytics<Map<String, String>> analytics = new RecordingAnalytics();
    private final NotificationService notificationService = new RecordingNotifications();
    private AdsService adsService;

    @Override
    @SuppressWarnings("unchecked")
    public Analytics getAnalyticService() {
        return analytics;
    }

    @Override
    public AdsService getAds() {
        // Built on first call, so an App must exist by then; later calls return the same spy.
        if (adsService == null) adsService = new RecordingAds(new EmptyAdsService(App.inst().getAdsAnalytics()));
        return adsService;
    }

    @Override
    public NotificationService getNotifications() {
        return notificationService;
    }

    /** The last event with the name, or null. */
    public Event event(String name) {
        // Searching from the end makes the most recent event with the name win.
        for (int i = events.size - 1; i >= 0; i--) {
            if (events.get(i).name.equals(name)) return events.get(i);
        }
        return null;
    }

    /**
     * Counts exact name matches, e.g. how many times "Day3 played" was sent.
     */
    public int count(String name) {
        int count = 0;
        for (Event event : events) {
            if (event.name.equals(name)) count++;
        }
        return count;
    }

    private class RecordingAnalytics extends Analytics<Map<String, String>> {
        /**
         * Every recorded call is also handed to DebugAnalytics.
         */
        private final DebugAnalytics<Map<String, String>> real = new DebugAnalytics<>();

        @Override
        public void logEvent(String name, Map<String, String> params) {
            events.add(new Event(name, params));
            real.logEvent(name, params);
        }

        @Override
        public void logRevenue(String name, RevenueParams params) {
            // The revenue fields are flattened into a string map, so revenue reads like any other
            // event.
            Map<String, String> values = new HashMap<>();
            values.put("orderId", params.orderId);
            values.put("sku", params.sku);
            values.put("price", params.price);
            values.put("quantity", params.quantity);
            values.put("currency", params.currency);
            events.add(new Event("revenue:" + name, values));
            real.logRevenue(name, params);
        }

        @Override
        public void identifyUser(Map<String, String> params) {
            events.add(new Event("identifyUser", params));
            real.identifyUser(params);
        }

        @Override
        public void onGdprSettingChanged(boolean allowed) {
            // GDPR changes are forwarded but not recorded.
            real.onGdprSettingChanged(allowed);
        }
    }

    private class RecordingNotifications implements NotificationService {
        private final NotificationService real = new EmptyNotificationService();

        @Override
        public void showNotification(long delaySec, String message, NotificationType type) {
            // Recorded as "type delay message", e.g. "AWAY_4h 14400 Your base is waiting! ...";
            // NotificationSystemTest splits on these spaces.
            notifications.add(type + " " + delaySec + " " + message);
            real.showNotification(delaySec, message, type);
        }

        @Override
        public void clearLocalNotifications() {
            notifications.add("clearLocalNotifications");
            real.clearLocalNotifications();
        }

        @Override
        public void askForPermission() {
            notifications.add("askForPermission");
            real.askForPermission();
        }

        @Override
        public boolean hasPushPermissions() {
            // The real service is not asked; the answer is the test's field.
            return pushPermission;
        }
    }

    private class RecordingAds implements AdsService {
        private final AdsService real;

        RecordingAds(AdsService real) {
            this.real = real;
        }

        @Override
        public void init(boolean isTablet, Pausable listener) {
            // Set-up and caching calls are forwarded without being recorded.
            real.init(isTablet, listener);
        }

        @Override
        public void cacheRewardedVideo() {
            real.cacheRewardedVideo();
        }

        @Override
        public boolean isInterstitialLoaded(String placement) {
            // The check is recorded with its placement even though the answer comes from the
            // field.
            ads.add("isInterstitialLoaded " + placement);
            return interstitialLoaded;
        }

        @Override
        public boolean isRewardedLoaded(String placement) {
            // Rewarded availability is left to the real service and is not recorded.
            return real.isRewardedLoaded(placement);
        }

        @Override
        public void showInterstitial(String placement) {
            ads.add("showInterstitial " + placement);
            real.showInterstitial(placement);
        }

        @Override
        public void showRewardedVideo(String placement, RewardedVideoResultListener listener) {
            ads.add("showRewardedVideo " + placement);
            real.showRewardedVideo(placement, listener);
        }

        @Override
        public void setRewardedAvailabilityListener(RewardedAvailabilityListener listener) {
            real.setRewardedAvailabilityListener(listener);
        }

        @Override
        public void showBanner() {
            // Showing a banner is recorded; hiding one is not.
            ads.add("showBanner");
            real.showBanner();
        }

        @Override
        public void hideBanner() {
            real.hideBanner();
        }

        @Override
        public void onGdprSettingChanged(boolean allowed) {
            real.onGdprSettingChanged(allowed);
        }
    }
}
