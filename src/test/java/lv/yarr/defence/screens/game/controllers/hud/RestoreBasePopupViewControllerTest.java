/*
 * Checks the base's health across a restart, and its repair popup. The base is hit for 80% of its
 * max HP, the last played time is moved 100 seconds back, and both are saved. The rebooted game
 * must show the base at about 60%. Tapping the base opens the popup, whose first repair is free
 * and fills the HP. After a second hit, the repair button requests a rewarded video, and HP must
 * be full within four seconds.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.utils.TimeUtils;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.BaseController;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.RecordingResolver;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.defence.screens.game.controllers.hud.Popups.controller;
import static lv.yarr.defence.screens.game.Play.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The base's HP regained while away, and its repair, once free, then for a video. */
public class RestoreBasePopupViewControllerTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theBaseHealsWhileAwayAndIsRepairedOnceForFreeThenForAVideo() {
        RecordingResolver services = new RecordingResolver();
        DesktopPurchaseManager store = new DesktopPurchaseManager();
        App app = GameHarness.bootPlayed(services, store);
        baseController(app).damage(base(app).getMaxHp() * 0.8f);
        // 100 seconds back at 0.4% a second is 40% regained, so 20% left plus 40% gives the 60%
        // checked below.
        app.getGameData().setLastPlayedTime(TimeUtils.millis() - 100 * 1000);
        // Saved so the next boot reads both the damaged HP and the moved time.
        app.getGameLogic().saveWholeState(false);

        app = GameHarness.boot(new AppParams(), services, store);
        // 20% left, and 0.4% of the full HP back for each second of the 100 s away.
        MapData map = app.getGameData().getSelectedMapData();
        // Checked both in the saved map data and in the live building component, within 1%.
        assertEquals(0.6f, map.getBase().getHpRate(), 0.01f);
        BuildingComponent hp = base(app);
        assertEquals(0.6f, hp.getHpRate(), 0.01f);

        RestoreBasePopupViewController restore = controller(app, RestoreBasePopupViewController.class);
        GameHarness.tap(Play.actor(baseController(app).getBase()));
        GameHarness.frames(app, 2);
        assertTrue(restore.isShown());
        // Only the start of the text is checked, so whatever follows the minutes does not matter.
        assertTrue(restore.restoreLabelContent.getText().toString().startsWith("Restore in 1m"));
        Popups.tapText(app, "REPAIR FOR FREE");
        assertFalse(restore.isShown());
        assertTrue(hp.isFullHp());
        // The free repair is used up, so the next one needs the video.
        assertFalse(map.hasFreeHPRestore());

        baseController(app).damage(hp.getMaxHp() / 2);
        GameHarness.tap(Play.actor(baseController(app).getBase()));
        GameHarness.frames(app, 2);
        // The button may not take touches at once, so up to 5 seconds of play are allowed for it.
        assertTrue(until(app, () -> restore.btnRestore.isTouchable(), 5));
        Popups.tap(app, restore.btnRestore);
        // peek reads the latest recorded ad request with its placement name.
        assertEquals("showRewardedVideo ad_rewarded_restore_base", services.ads.peek());
        assertTrue(until(app, hp::isFullHp, 4));
        assertFalse(restore.isShown());
    }

    /**
     * The base controller is a system of the current game screen, so it is looked up on each call
     * and follows a reboot.
     */
    private static BaseController baseController(App app) {
        return GameHarness.gameScreen(app).getSystem(BaseController.class);
    }

    private static BuildingComponent base(App app) {
        return BuildingComponent.get(baseController(app).getBase());
    }
}
