/*
 * Checks the report of coins earned while away. awayFor builds a game with a harvester, backdates
 * the map's last played time, saves, and boots a fresh App, so the report is worked out at start.
 * The first test opens the report and checks that it pauses the game. A tap asks for a rewarded
 * video, the reward triples, and the claim adds it to the map's coins and records one permission
 * request. The second test backdates by under a minute and expects no report.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.AwayReportPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.Popups;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The report of the coins made while away, and its rewarded triple. */
public class AwayReportControllerTest {
    /**
     * One hour in milliseconds, the unit of TimeUtils.millis and of setLastPlayedTime; 2 * HOUR is
     * 7,200,000.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void coinsMadeWhileAwayAreClaimedTripledForAVideo() {
        RecordingResolver services = new RecordingResolver();
        // With push permission reported as not granted, the game is expected to ask for it once,
        // recorded as askForPermission at the end.
        services.pushPermission = false;
        App app = awayFor(2 * HOUR, services);
        GameScreen ctx = GameHarness.gameScreen(app);
        AwayReportPopupViewController popup = Popups.controller(app, AwayReportPopupViewController.class);
        AwayReportController report = ctx.getSystem(AwayReportController.class);
        assertTrue(popup.isShown());
        assertTrue("the game waits under the report", ctx.getSystem(PauseSystem.class).isPauseActive());
        // The base reward is kept before the video so the tripled value and the final coin total
        // can be checked against it; two hours of harvesting must give more than 10.
        double reward = report.getReward();
        assertTrue(reward > 10);
        double coins = ctx.getData().getSelectedMapData().getCoins();

        // The triple button is polled until it accepts touches, with 5 as the limit passed to
        // until, since a tap before then would not act on it.
        assertTrue(until(app, () -> Popups.hudRoot(app).findActor("btnDoubleReward").isTouchable(), 5));
        Popups.tapText(app, "CLAIM x3");
        assertEquals("showRewardedVideo ad_rewarded_away_double_reward", services.ads.peek());
        // The test waits for exactly three times the base reward, reached only after the recorded
        // rewarded video call.
        assertTrue(until(app, () -> report.getReward() == reward * 3, 4));
        Popups.tapText(app, "CLAIM");

        assertFalse(popup.isShown());
        assertFalse(ctx.getSystem(PauseSystem.class).isPauseActive());
        // The coins are polled until they come within 1e-6 of the old total plus the tripled
        // reward; the next line then checks that they match it within 1e-6.
        assertTrue(until(app, () -> ctx.getData().getSelectedMapData().getCoins() >= coins + reward * 3 - 1e-6, 10));
        assertEquals(coins + reward * 3, ctx.getData().getSelectedMapData().getCoins(), 1e-6);
        // Exactly one notification call is expected, and the preference key
        // request_AwayReportController shows it was stored.
        assertEquals("[askForPermission]", services.notifications.toString());
        assertTrue(Gdx.app.getPreferences("notifications.xml").getBoolean("request_AwayReportController"));
    }

    @Test
    public void lessThanAMinuteAwayShowsNoReport() {
        // Fifty seconds away is under the one minute named by the test, so the popup stays hidden.
        App app = awayFor(50 * 1000, new RecordingResolver());
        assertFalse(Popups.controller(app, AwayReportPopupViewController.class).isShown());
    }

    /** A map with a harvester, last played the given time ago, and the game started again. */
    private static App awayFor(long millis, RecordingResolver services) {
        // One store and one services object are shared by both boots, so the restarted game writes
        // to the same recorders.
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        App app = GameHarness.bootPlayed(services, store);
        Popups.harvester(app);
        // Setting the last played time millis into the past is what makes the second boot treat
        // the player as away that long.
        app.getGameData().getSelectedMapData().setLastPlayedTime(TimeUtils.millis() - millis);
        // The state is saved before the second boot, so the new App loads the backdated time.
        app.getGameLogic().saveWholeState(false);
        return GameHarness.boot(new AppParams(), services, store);
    }
}
