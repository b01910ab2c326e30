/*
 * Tests the debug keyboard shortcuts of the game screen on an App booted with AppParams.debug set.
 * Each press sends keyDown and keyUp through the App's input and then runs five frames, so the
 * effect shows in the data and HUD. One test checks keys that change currency, coins, phase,
 * pause, base HP, map state, highlighting and debug lines. The other checks keys that open popups.
 * setUp fills the fields with a fresh App, its game screen and HUD controller before each test.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.gdx.Input;

import lv.yarr.defence.App;
import lv.yarr.defence.AppParams;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.AwayReportPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.ChestPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.DefeatPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.MessagePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.RestoreBasePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.TechnologyUnlockedPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.UpgradePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.VictoryPopupViewController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.controllers.BaseController;
import lv.yarr.defence.screens.game.systems.HudStageSystem;
import lv.yarr.defence.screens.game.systems.PauseSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The in-game debug keys, which only a test's own AppParams.debug switches on. */
public class DebugInputControllerTest {
    private App app;
    private GameScreen screen;
    private HudController hud;

    @Before
    public void setUp() {
        AppParams params = new AppParams();
        params.debug = true;
        app = GameHarness.bootPlayed(params, new DesktopActionResolver(), new DesktopPurchaseManager());
        screen = GameHarness.gameScreen(app);
        hud = screen.getSystem(HudController.class);
    }

    @After
    public void tearDown() {
        // Disposal runs only when an App instance exists, so a failed boot does not lead to a
        // second error here.
        if (App.isInst()) App.inst().dispose();
    }

    private void press(int key) {
        app.getInput().keyDown(key);
        app.getInput().keyUp(key);
        // Five frames after the key pair let the handler's effect reach the data and HUD before
        // the assertions.
        frames(app, 5);
    }

    @Test
    public void keysChangeTheGame() {
        MapData map = app.getGameData().getSelectedMapData();
        double premium = app.getGameData().getPremiumCurrencyAmount();
        double coins = map.getCoins();
        press(Input.Keys.I);
        assertEquals(premium + 1500, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        press(Input.Keys.R);
        // R adds 1e9 coins, checked to within 1 coin.
        assertEquals(coins + 1e9, map.getCoins(), 1);

        // G toggles the phase, first to MISSION and then back to IDLE.
        press(Input.Keys.G);
        assertEquals(GamePhase.MISSION, screen.getSessionData().getGamePhase());
        press(Input.Keys.G);
        assertEquals(GamePhase.IDLE, screen.getSessionData().getGamePhase());

        PauseSystem pause = screen.getSystem(PauseSystem.class);
        // F toggles pause on, and a second press turns it off.
        press(Input.Keys.F);
        assertTrue(pause.isPauseActive());
        press(Input.Keys.F);
        assertFalse(pause.isPauseActive());

        BuildingComponent base = BuildingComponent.get(screen.getSystem(BaseController.class).getBase());
        float hp = base.getHp();
        // Y takes 1 HP from the base.
        press(Input.Keys.Y);
        // The base heals a little each frame.
        assertEquals(hp - 1, base.getHp(), 0.1);

        press(Input.Keys.M);
        // M unlocks the LAVA map.
        assertEquals(MapState.UNLOCKED, app.getGameData().getMapData(MapType.LAVA).getState());

        press(Input.Keys.K);
        // K highlights the mission button of the top HUD.
        assertTrue(GameHarness.highlighted(hud.getTopHud().getBtnMission()));

        // S toggles the bottom HUD, so the check compares with the state before the press rather
        // than a fixed value.
        boolean bottomHud = hud.getBottomHud().isActive();
        press(Input.Keys.S);
        assertNotEquals(bottomHud, hud.getBottomHud().isActive());

        // Q and W share one switch: Q draws the HUD's debug lines, the next W turns the world's off.
        press(Input.Keys.Q);
        assertTrue(screen.getSystem(HudStageSystem.class).getStage().getRoot().getDebug());
        press(Input.Keys.W);
        assertFalse(screen.getSystem(WorldStageSystem.class).getStage().getRoot().getDebug());
    }

    @Test
    public void keysOpenTheirPopups() {
        // P opens the upgrade popup of the first cannon.
        press(Input.Keys.R);
        // R runs first so there are enough coins for the cannon P needs.
        Play.build(app, BuildingType.CANNON);
        press(Input.Keys.P);
        assertTrue(hud.getViewControllers().get(UpgradePopupViewController.class).isShown());

        // The away report and the restore-base popup take the one plain popup place in turn.
        press(Input.Keys.A);
        assertTrue(hud.getViewControllers().get(AwayReportPopupViewController.class).isShown());
        // The away report is dismissed with its no-thanks button, so the restore-base popup can
        // take its place.
        Play.tapHud(app, "noThanksButton");
        assertFalse(hud.getViewControllers().get(AwayReportPopupViewController.class).isShown());
        press(Input.Keys.L);
        assertTrue(hud.getViewControllers().get(RestoreBasePopupViewController.class).isShown());

        // Between them, these five keys must leave the victory, defeat, chest, technology unlocked
        // and message popups all shown after the loop.
        int[] keys = {Input.Keys.V, Input.Keys.D, Input.Keys.O, Input.Keys.T, Input.Keys.X};
        for (int key : keys) press(key);
        assertTrue(hud.getViewControllers().get(VictoryPopupViewController.class).isShown());
        assertTrue(hud.getViewControllers().get(DefeatPopupViewController.class).isShown());
        assertTrue(hud.getViewControllers().get(ChestPopupViewController.class).isShown());
        assertTrue(hud.getViewControllers().get(TechnologyUnlockedPopupViewController.class).isShown());
        assertTrue(hud.getViewControllers().get(MessagePopupViewController.class).isShown());
    }
}
