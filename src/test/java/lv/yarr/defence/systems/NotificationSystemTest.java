/*
 * Tests what the notification system asks of the platform's notification service, as recorded by
 * RecordingResolver. With permission, pausing schedules one reminder per running wait (research,
 * free chest, free gems) and then four away reminders, in a fixed order. Without permission
 * nothing is scheduled, and each reason asks once, remembered in notifications.xml across starts.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.data.TechnologyData;
import lv.yarr.defence.data.shop.ShopChestItemData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.utils.ResearchUtil;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Asking for push permission, and the reminders scheduled when the app goes away. */
public class NotificationSystemTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void pausingSchedulesTheAwayRemindersAndOneForEachRunningWait() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        GameScreen ctx = GameHarness.gameScreen(app);
        // The free gems and the free chest taken, a technology in research.
        app.getFreePremiumSystem().onFreeClaim();
        ShopChestItemData freeChest = app.getGameData().getShopData().getChests().first();
        freeChest.price.claim(ctx, () -> { }, () -> { });
        // The research time is read before research starts, as it is the delay the TECH_UNLOCKED
        // reminder should carry.
        TechnologyData tech = lockedTechnology(app);
        float researchTime = ResearchUtil.getResearchTime(tech);
        app.getGameLogic().research(tech, 0);

        app.pause();

        Array<String> scheduled = services.notifications;
        // 7 = one research reminder + chest + gems + four away reminders; the list is printed on
        // failure.
        assertEquals(scheduled.toString(), 7, scheduled.size);
        // The limit of 3 keeps the message text whole despite its spaces: type, delay in seconds,
        // text.
        String[] reminder = scheduled.get(0).split(" ", 3);
        assertEquals("TECH_UNLOCKED", reminder[0]);
        // A 2-second tolerance covers the time passed between reading the research time and
        // pausing.
        assertEquals(researchTime, Long.parseLong(reminder[1]), 2);
        // 86400 s is 24 h; a second or two may pass after the claim, so 86398 to 86400 are
        // accepted.
        assertTrue(scheduled.get(1), scheduled.get(1).matches("FREE_CHEST (8639[89]|86400) A free chest is ready to open!"));
        assertTrue(scheduled.get(2), scheduled.get(2).matches("FREE_PREMIUM (8639[89]|86400) Free gems are ready to claim!"));
        // The away reminders are not sorted by delay: 24 h (86400 s) comes before 4 h (14400 s).
        assertEquals("AWAY_24h 86400 Your harvesters have been busy. Collect your coins!", scheduled.get(3));
        assertEquals("AWAY_4h 14400 Your base is waiting! Come back and collect your coins.", scheduled.get(4));
        // 129600 s is 36 h and 172800 s is 48 h; only their type and delay are checked.
        assertTrue(scheduled.get(5).startsWith("AWAY_36h 129600 "));
        assertTrue(scheduled.get(6).startsWith("AWAY_48h 172800 "));
    }

    @Test
    public void withoutPermissionNothingIsScheduledAndEachReasonAsksOnce() {
        RecordingResolver services = new RecordingResolver();
        services.pushPermission = false;
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());

        app.getGameLogic().research(lockedTechnology(app), 0);
        app.getNotificationSystem().requestPushPermission("technology_research");
        app.pause();
        // A single ask is recorded: the running research and the pause schedule nothing.
        assertEquals("[askForPermission]", services.notifications.toString());
        // The reason asked for is saved as "request_" plus the reason.
        assertTrue(Gdx.app.getPreferences("notifications.xml").getBoolean("request_technology_research"));

        // The same resolver is reused, so its record keeps the first ask; a plain boot does not
        // clear preferences, so the saved request survives.
        app = GameHarness.boot(new lv.yarr.defence.AppParams(), services, new DesktopPurchaseManager());
        app.getNotificationSystem().requestPushPermission("technology_research");
        app.getNotificationSystem().requestPushPermission("free_premium");
        // "technology_research" was already asked in the earlier start, so only "free_premium"
        // adds an ask.
        assertEquals("[askForPermission, askForPermission]", services.notifications.toString());

        services.pushPermission = true;
        app.getNotificationSystem().requestPushPermission("AwayReportController");
        // Once permission is granted a new reason adds no ask, leaving the count at 2.
        assertEquals("granted: no need to ask", 2, services.notifications.size);
    }

    private static TechnologyData lockedTechnology(App app) {
        for (Object data : app.getGameData().getTechnologiesData().getTechnologiesData()) {
            TechnologyData tech = (TechnologyData) data;
            // A positive research time ensures there is a wait for a reminder to count down.
            if (tech.isLocked() && ResearchUtil.getResearchTime(tech) > 0) return tech;
        }
        throw new IllegalStateException("No technology to research");
    }
}
