/*
 * Checks that destroying a portal can unlock later maps, and that the unlock popup leads into the
 * map popup where the new land can be entered. Unlocking needs the first map's level, the hall
 * upgrade level and each map's own count of destroyed portals. bootWith writes chosen values into
 * a played save and boots again, so each test starts from known numbers. state reads a map's state
 * from the game data, and teardown disposes the app so the next boot starts with no running
 * instance.
 */
package lv.yarr.defence.screens.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

import lv.yarr.defence.App;
import lv.yarr.defence.data.GameData;
import lv.yarr.defence.data.MapState;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.LandUnlockedPopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.MapPopupViewController;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapUnlockControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /** A saved game at the level of the first map, the hall level and the portals destroyed. */
    private static App bootWith(int commonLevel, int hallLevel, int portals) {
        // The save is edited only after pause, and each write is flushed before the second boot so
        // that boot reads the chosen values back.
        App app = Play.bootPlayed();
        app.pause();
        Gdx.app.getPreferences("data_map_common.xml").putInteger("level", commonLevel)
                .putInteger("enemySpawnsKilled", portals).flush();
        Gdx.app.getPreferences("data_tech.xml").putInteger("hallUpgradeLvl", hallLevel).flush();
        return GameHarness.boot();
    }

    private static MapState state(App app, MapType type) {
        return app.getGameData().getMapData(type).getState();
    }

    @Test
    public void destroyingThePortalThatMakesItsCountUnlocksTheMapAndItsPopupOpensTheMap() {
        // With one portal already saved, the single kill below reaches the count LAVA needs but
        // not the count DESERT needs, while level 16 and hall level 2 already meet their
        // thresholds.
        App app = bootWith(16, 2, 1);
        assertEquals(MapState.LOCKED, state(app, MapType.LAVA));

        app.getGameLogic().onEnemySpawnKilled();
        // A few frames pass so the unlock popup is shown before it is checked.
        GameHarness.frames(app, 5);

        assertEquals(MapState.UNLOCKED, state(app, MapType.LAVA));
        assertEquals(MapState.LOCKED, state(app, MapType.DESERT));
        // The new state must also be written to the obstacle map's preferences file, not kept only
        // in memory.
        assertEquals(MapState.UNLOCKED.key, Gdx.app.getPreferences("data_map_obstacle.xml").getString("state"));
        HudController hud = Play.screen(app).getSystem(HudController.class);
        assertTrue(hud.getViewControllers().get(LandUnlockedPopupViewController.class).isShown());

        // Tapping open closes the unlock popup at once, but the map popup needs the following
        // frames to appear.
        Play.tapHud(app, "btnOpen");

        assertFalse(hud.getViewControllers().get(LandUnlockedPopupViewController.class).isShown());
        GameHarness.frames(app, 5);
        assertTrue(hud.getViewControllers().get(MapPopupViewController.class).isShown());
        Group lava = Play.hud(app, "contentLand1");
        assertTrue(lava.findActor("btnEnter").isVisible());
        // The map scrolls to the new land: its ENTER comes on screen.
        GameHarness.frames(app, 30);
        // The tap comes after the 30-frame scroll so the button is on screen where the tap lands.
        GameHarness.tap(lava.findActor("btnEnter"));
        GameHarness.frames(app, 5);
        assertEquals(MapType.LAVA, app.getGameData().getSelectedMapType());
    }

    @Test
    public void eachMapWaitsForItsPortalsAndAllForTheHallAndTheFirstMapLevel() {
        // Trace: level 15 keeps LAVA locked even with 12 portals; level 16 with hall level 1 still
        // keeps it locked; hall level 2 with the count set to 5 and one more kill unlocks LAVA,
        // DESERT and ICE but not ALIEN.
        App app = bootWith(15, 2, 11);
        GameData data = app.getGameData();
        app.getGameLogic().onEnemySpawnKilled();
        assertEquals(MapState.LOCKED, state(app, MapType.LAVA));

        // The setters only change the data, so each new state is checked only after the next
        // onEnemySpawnKilled call.
        data.getMapData(MapType.COMMON).setLevel(16);
        data.getTechnologiesData().setHallUpgradeLevel(1);
        app.getGameLogic().onEnemySpawnKilled();
        assertEquals(MapState.LOCKED, state(app, MapType.LAVA));

        data.getTechnologiesData().setHallUpgradeLevel(2);
        data.getMapData(MapType.COMMON).setEnemySpawnsKilled(5);
        app.getGameLogic().onEnemySpawnKilled();
        assertEquals(MapState.UNLOCKED, state(app, MapType.LAVA));
        assertEquals(MapState.UNLOCKED, state(app, MapType.DESERT));
        assertEquals(MapState.UNLOCKED, state(app, MapType.ICE));
        assertEquals(MapState.LOCKED, state(app, MapType.ALIEN));
    }
}
