package lv.yarr.defence;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.soldatix.common.screenmanager.Screen;

import java.lang.reflect.Field;

import lv.yarr.common.tap.TouchOverlay;
import lv.yarr.defence.desktop.DesktopActionResolver;
import lv.yarr.defence.desktop.DesktopPurchaseManager;
import lv.yarr.defence.screens.game.GameScreen;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.data.GamePhase;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.currentScreen;
import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The App's own debug keys (AppParams.debug, set by the test): F8, F9, F2 and F1. */
public class AppDebugKeysTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    private static void press(App app, int key) {
        app.getInput().keyDown(key);
        app.getInput().keyUp(key);
        frames(app, 5);
    }

    private static TouchOverlay touchOverlay(App app) throws ReflectiveOperationException {
        Field field = App.class.getDeclaredField("touchOverlay");
        field.setAccessible(true);
        return (TouchOverlay) field.get(app);
    }

    @Test
    public void debugKeysRestartTheAppAndTheScreenToggleTouchCirclesAndShowTheConsent() throws Exception {
        AppParams params = new AppParams();
        params.debug = true;
        App app = GameHarness.bootPlayed(params, new DesktopActionResolver(), new DesktopPurchaseManager());
        double coins = app.getGameData().getSelectedMapData().getCoins();

        // F2: every touch now leaves a circle.
        Stage circles = touchOverlay(app).getStage();
        app.getInput().touchDown(100, 100, 0, 0);
        app.getInput().touchUp(100, 100, 0, 0);
        assertEquals(0, circles.getRoot().getChildren().size);
        press(app, Input.Keys.F2);
        app.getInput().touchDown(100, 100, 0, 0);
        app.getInput().touchUp(100, 100, 0, 0);
        assertEquals(1, circles.getRoot().getChildren().size);
        press(app, Input.Keys.F2);
        assertFalse(touchOverlay(app).isActive());

        // F1: the consent overlay, though it was answered.
        assertNull(GameHarness.gdprOverlay(app));
        press(app, Input.Keys.F1);
        assertNotNull(GameHarness.findByText(GameHarness.gdprOverlay(app).getStage().getRoot(), "Accept all"));
        GameHarness.tap(GameHarness.findByText(GameHarness.gdprOverlay(app).getStage().getRoot(), "Accept all"));
        frames(app, 30);

        // F9: a new game screen.
        Screen before = currentScreen(app);
        press(app, Input.Keys.F9);
        assertTrue(currentScreen(app) instanceof GameScreen);
        assertNotSame(before, currentScreen(app));
        // Also while the level banner of a fight that just began shows: the old screen is asked
        // for no wave after it is gone.
        frames(app, 10);
        GameHarness.tap(GameHarness.gameScreen(app).getSystem(HudController.class).getTopHud().getBtnMission());
        frames(app, 1);
        press(app, Input.Keys.F9);
        Play.play(app, 2);
        assertEquals(GamePhase.IDLE, GameHarness.gameScreen(app).getSessionData().getGamePhase());

        // F8: the whole app again, through the splash, with the saved game loaded anew.
        app.getGameLogic().changeCoins(100, null);
        Screen old = currentScreen(app);
        press(app, Input.Keys.F8);
        assertSame(app, App.inst());
        assertTrue(Play.until(app, () -> currentScreen(app) instanceof GameScreen && currentScreen(app) != old, 20));
        assertEquals(coins + 100, app.getGameData().getSelectedMapData().getCoins(), 1e-6);
        // The restarted app's keys are the debug keys again.
        frames(app, 10);
        press(app, Input.Keys.F1);
        assertNotNull(GameHarness.gdprOverlay(app));
    }
}
