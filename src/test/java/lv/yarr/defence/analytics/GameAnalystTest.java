/*
 * Checks that tapping BUILD during a fight reports PauseClicked, with game_mode "common", to the
 * RecordingResolver, and that once the stored first launch lies a day back another tap reports
 * nothing more.
 */
package lv.yarr.defence.analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.Popups;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The game's events reach the platform's analytics, some of them on the first day only. */
public class GameAnalystTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theBuildModeClickIsReportedOnTheFirstDayOnly() {
        RecordingResolver services = new RecordingResolver();
        App app = GameHarness.bootPlayed(services, new DesktopPurchaseManager());
        Popups.tap(app, GameHarness.findByText(Popups.hudRoot(app), "BATTLE"));
        Play.play(app, 2);
        Popups.tap(app, GameHarness.findByText(Popups.hudRoot(app), "BUILD"));

        assertEquals(1, services.count("PauseClicked"));
        assertEquals("common", services.event("PauseClicked").params.get("game_mode"));

        // 25 hours back puts the first launch beyond one day; flush writes it so the next read of
        // the preferences sees it.
        Gdx.app.getPreferences("color-defence").putLong("first_launch", TimeUtils.millis() - 25 * 60 * 60 * 1000L).flush();
        Popups.tap(app, GameHarness.findByText(Popups.hudRoot(app), "BUILD"));
        assertEquals(1, services.count("PauseClicked"));
    }
}
