/*
 * Schedules local push notifications when the app is paused, and asks for push permission at most
 * once per request id. Nothing is scheduled unless the notification service reports push
 * permission. On pause it schedules at most one research reminder, one reminder per free or
 * rewarded shop chest, a free premium reminder and a fixed set of away reminders, all with delays
 * in seconds. Each reminder with a delay of zero or less is skipped. Permission prompts are
 * remembered in a preferences file under a key built from the request id.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.soldatix.common.systems.AppSystemAdapter;

import lv.yarr.common.PreferencesHelper;
import lv.yarr.defence.App;
import lv.yarr.defence.data.ResearchState;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.price.PriceFree;
import lv.yarr.defence.data.price.PriceRewarded;
import lv.yarr.defence.data.price.PriceTimeLocked;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.notifications.NotificationService;
import lv.yarr.defence.notifications.NotificationType;

public class NotificationSystem extends AppSystemAdapter {
    private final PreferencesHelper prefs = new PreferencesHelper("notifications.xml");

    private static final String KEY_PERMISSION_REQUEST_PREFIX = "request_";

    /**
     * Away reminders scheduled on every paused session with permission. Delays are in seconds, for
     * example 4 * 60 * 60 = 14400 for the four-hour entry. They are scheduled in array order, not
     * sorted by delay.
     */
    private Array<AwayNotificationEntry> awayNotifications = Array.with(
            new AwayNotificationEntry("notification_24h", 24 * 60 * 60, NotificationType.AWAY_24h),
            new AwayNotificationEntry("notification_4h", 4 * 60 * 60, NotificationType.AWAY_4h),
            new AwayNotificationEntry("notification_36h", 36 * 60 * 60, NotificationType.AWAY_36h),
            new AwayNotificationEntry("notification_48h", 48 * 60 * 60, NotificationType.AWAY_48h)
            );

    @Override
    public void onPause() {
        // The four steps are independent; each only schedules its own notification type.
        if (getNotificationService().hasPushPermissions()) {
            processTechNotifications();
            processFreeChestNotifications();
            processFreePremiumNotifications();
            makeAwayNotifications();
        }
    }

    @Override
    public void onResume() {
    }


    public void requestPushPermission(String requestId) {
        NotificationService notificationService = getNotificationService();
        // Returning here leaves the asked flag unset, so a later loss of permission can still
        // prompt for the same id.
        if (notificationService.hasPushPermissions()) {
            return;
        }
        // Each distinct request id gets its own flag, so different ids can each prompt once.
        String prefId = KEY_PERMISSION_REQUEST_PREFIX + requestId;
        boolean alreadyAsked = prefs.getBoolean(prefId, false);
        if (!alreadyAsked) {
            notificationService.askForPermission();
            // The flag is stored after asking whatever the user answers, so this id never prompts
            // again while the preference stays set.
            prefs.putBoolean(prefId, true);
        }
    }

    private void processTechNotifications() {
        TechnologiesData technologiesData = App.inst().getGameData().getTechnologiesData();
        // No reminder is scheduled when isResearchAvailable returns true.
        if (technologiesData.isResearchAvailable()) return;

        // Only the first running item found is scheduled, then the method returns. A technology is
        // checked before its own upgrades, and technologies are checked in data order.
        for (TechnologyData<?> technologyData : technologiesData.getTechnologiesData()) {
            if (technologyData.getResearchState() == ResearchState.IN_RESEARCH) {
                makeTechNotification(technologyData.getResearchTimeLeft());
                return;
            }
            for (UpgradeData upgrade : technologyData.getUpgrades()) {
                if (upgrade.getResearchState() == ResearchState.IN_RESEARCH) {
                    makeTechNotification(upgrade.getResearchTimeLeft());
                    return;
                }
            }
        }
    }

    private void makeAwayNotifications() {
        for (AwayNotificationEntry entry : awayNotifications) {
            String string = App.inst().getString(entry.stringKey);
            getNotificationService().showNotification(entry.delay, string, entry.type);
        }
    }

    private void processFreeChestNotifications() {
        for (ShopChestItemData chest : App.inst().getGameData().getShopData().getChests()) {
            if (chest.price instanceof PriceFree ||
                    chest.price instanceof PriceRewarded) {
                // The cast needs both PriceFree and PriceRewarded to be PriceTimeLocked types.
                // Fractional seconds are truncated, for example 59.9 becomes 59.
                long timeLeftSec = (long) ((PriceTimeLocked) chest.price).getTimeLeftSec();
                makeFreeChestNotification(timeLeftSec);
            }
        }
    }

    private void processFreePremiumNotifications() {
        // A reminder is only needed while no free claim is available yet; the remaining delay is
        // truncated to whole seconds.
        if (!App.inst().getFreePremiumSystem().hasFreeClaim()) {
            final long freeDelay = (long) App.inst().getFreePremiumSystem().getFreeDelay();
            makeFreePremiumNotification(freeDelay);
        }
    }

    private void makeFreePremiumNotification(long timeLeft) {
        // A delay of zero or less means the reward is already ready, so no notification is sent.
        if (timeLeft <= 0) return;
        String string = App.inst().getString("notifications.free-premium");
        getNotificationService().showNotification(timeLeft, string, NotificationType.FREE_PREMIUM);
    }

    private void makeFreeChestNotification(long timeLeft) {
        if (timeLeft <= 0) return;
        String string = App.inst().getString("notifications.free-chest");
        getNotificationService().showNotification(timeLeft, string, NotificationType.FREE_CHEST);
    }

    private void makeTechNotification(float timeLeftSec) {
        if (timeLeftSec <= 0) return;

        // MathUtils.random(4) returns 0 to 4 inclusive, so one of five message keys is picked, for
        // example "notifications.tech-unlocked3".
        String stringKey = "notifications.tech-unlocked" + MathUtils.random(4);
        String techMessage = App.inst().getString(stringKey);
        // The float delay is truncated to whole seconds, for example 90.7 becomes 90.
        getNotificationService().showNotification((long) timeLeftSec, techMessage, NotificationType.TECH_UNLOCKED);
    }

    private NotificationService getNotificationService() {
        return App.inst().getActionResolver().getNotifications();
    }


    private class AwayNotificationEntry {
        public String stringKey;
        public long delay;
        public NotificationType type;

        public AwayNotificationEntry(String stringKey, long delay, NotificationType type) {
            this.stringKey = stringKey;
            this.delay = delay;
            this.type = type;
        }
    }
}
