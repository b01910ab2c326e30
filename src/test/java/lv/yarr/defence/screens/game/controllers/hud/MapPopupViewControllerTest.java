/*
 * Drives the map-selection popup end to end through a real game. LAVA is unlocked in a first boot,
 * and the game is booted again. The popup is then opened from the top HUD's map button. Taps on
 * the land rows move the selection, and only an unlocked row takes it. Entering the chosen map
 * must store it in preferences and rebuild the game screen with a new HUD.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MapPopupViewControllerTest {
    @After
    public void tearDown() {
        // Guarded by isInst so a test that failed before booting does not throw again in teardown.
        if (App.isInst()) App.inst().dispose();
    }

    /**
     * Rows are found by the name "contentLand" plus their list index, so index 0 is the first row,
     * which this test expects to be the current map.
     */
    private static Group land(App app, int index) {
        return Play.hud(app, "contentLand" + index);
    }

    @Test
    public void aPlayerPicksAnUnlockedMapAndEntersIt() {
        App app = Play.bootPlayed();
        app.getGameLogic().unlockMap(MapType.LAVA);
        // The pause comes before the new boot so the unlock is already there when the game starts
        // again.
        app.pause();
        app = GameHarness.boot();
        // This HUD is kept so the end of the test can check that entering a map replaced it.
        HudController hud = Play.screen(app).getSystem(HudController.class);

        GameHarness.tap(hud.getTopHud().btnMap);
        // Five frames let the popup show and lay out its rows before they are queried.
        frames(app, 5);
        MapPopupViewController popup = hud.getViewControllers().get(MapPopupViewController.class);
        assertTrue(popup.isShown());
        // The current map is selected: only its ENTER shows.
        assertTrue(land(app, 0).findActor("btnEnter").isVisible());
        assertFalse(land(app, 1).findActor("btnEnter").isVisible());

        // A locked map does not take the selection.
        TechnologyPopupViewControllerTest.tapInList(app, land(app, 2).findActor("imgLandDisabled"));
        assertTrue(land(app, 0).findActor("btnEnter").isVisible());

        TechnologyPopupViewControllerTest.tapInList(app, land(app, 1).findActor("imgLand"));
        assertFalse(land(app, 0).findActor("btnEnter").isVisible());
        Actor enter = land(app, 1).findActor("btnEnter");
        assertTrue(enter.isVisible());

        TechnologyPopupViewControllerTest.tapInList(app, enter);

        assertEquals(MapType.LAVA, app.getGameData().getSelectedMapType());
        assertFalse(popup.isShown());
        // The choice is stored under the map's key in the common preferences file, so it outlives
        // the session.
        assertEquals(MapType.LAVA.key, Gdx.app.getPreferences("data_common.xml").getString("selectedMap"));
        // The world and HUD were built again for the new map.
        HudController newHud = Play.screen(app).getSystem(HudController.class);
        assertNotSame(hud, newHud);
        assertEquals(MapState.UNLOCKED, app.getGameData().getMapData(MapType.LAVA).getState());
        // The rebuilt HUD gets a few frames before its map button is checked.
        frames(app, 5);
        assertTrue(newHud.getTopHud().btnMap.isVisible());
    }
}
