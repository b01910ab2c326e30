/*
 * Checks the land exploration widget: coins start a ten-minute exploration of land 1, gems finish
 * it, and an exploration whose saved timer has already run out ends on the next boot. Each test
 * edits the first map's saved preferences before a second boot. It then reads back the game logic,
 * the widget's buttons and the preferences.
 */
package lv.yarr.defence.screens.game.controllers.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UnlockLandsControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    /** A saved game at level 10 of the first map with 1,000 coins: land 1 can be explored. */
    private static App bootReadyToExplore() {
        // The first boot creates a save. The App is paused before the file is edited, and a second
        // boot loads the edited values; coins are stored as a string.
        App app = Play.bootPlayed();
        app.pause();
        Gdx.app.getPreferences("data_map_common.xml").putInteger("level", 10).putString("coins", "1000.0").flush();
        return GameHarness.boot();
    }

    private static UnlockLandsController widget(App app) {
        return Play.screen(app).getSystem(TileLayerRenderSystem.class).getUnlockLandsController();
    }

    @Test
    public void coinsStartTheExplorationOfTheNextLandAndGemsFinishIt() {
        App app = bootReadyToExplore();
        MapData map = app.getGameData().getSelectedMapData();
        frames(app, 2);

        GameHarness.tap(widget(app).getCashBtnController().getBtn());
        frames(app, 2);

        // The exploration costs exactly the 1,000 coins, leaving 0.
        assertEquals(0, map.getCoins(), 1e-6);
        assertTrue(app.getGameLogic().isExploringMap());
        assertEquals(10 * 60, app.getGameLogic().getSecLeftToExploreNext(), 2f);
        // The saved timer is set, which the second test relies on.
        assertTrue(Gdx.app.getPreferences("data_map_common.xml").getLong("explorationLvlTimer") > 0);
        // While exploring, the cash button hides and the gem speedup button shows.
        assertFalse(widget(app).getCashBtnController().getBtn().isVisible());
        assertTrue(widget(app).getPremiumSpeedupBtnController().getBtn().isVisible());

        GameHarness.tap(widget(app).getPremiumSpeedupBtnController().getBtn());
        frames(app, 2);

        assertEquals(1, map.getExplorationLvl());
        assertFalse(app.getGameLogic().isExploringMap());
        // Gems drop from 10 to 8.
        assertEquals(10 - 2, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        assertEquals(1, Gdx.app.getPreferences("data_map_common.xml").getInteger("explorationLvl"));
    }

    @Test
    public void anExplorationWhoseTimeRanOutWhileTheGameWasClosedEndsForFree() {
        App app = bootReadyToExplore();
        frames(app, 2);
        GameHarness.tap(widget(app).getCashBtnController().getBtn());
        frames(app, 2);
        app.pause();
        Preferences saved = Gdx.app.getPreferences("data_map_common.xml");
        // Moves the saved timer back by 10 * 60 * 1000 = 600,000 ms, the full ten minutes, so the
        // reboot finds the exploration over.
        saved.putLong("explorationLvlTimer", saved.getLong("explorationLvlTimer") - 10 * 60 * 1000).flush();

        app = GameHarness.boot();
        frames(app, 2);

        assertEquals(1, app.getGameData().getSelectedMapData().getExplorationLvl());
        assertFalse(app.getGameLogic().isExploringMap());
        // No gems are spent: the balance stays at 10.
        assertEquals(10, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
    }
}
