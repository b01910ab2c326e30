package lv.yarr.defence.screens.game.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.controllers.hud.HudController;
import lv.yarr.defence.screens.game.controllers.hud.TopHudViewController;
import lv.yarr.testsupport.GameHarness;
import lv.yarr.testsupport.HeadlessGdx;
import org.junit.After;
import org.junit.Test;

import static lv.yarr.testsupport.GameHarness.frames;
import static lv.yarr.testsupport.GameHarness.highlighted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HudDiscoveryControllerTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    private static boolean discoveryCompleted() {
        return Gdx.app.getPreferences("hud_discovery.xml").getBoolean("completed", false);
    }

    /** Wins levels as the victory popup's claim does. */
    private static void completeLevels(App app, int count) {
        for (int i = 0; i < count; i++) app.getGameLogic().onLevelCompleted(0, new ObjectIntMap<Technology>());
        frames(app, 5);
    }

    @Test
    public void theTopHudShowsItsButtonsAsTheLevelGrowsAndTheEndIsSaved() {
        // Consent answered and the tutorial behind the player; the HUD discovery still ahead.
        HeadlessGdx.start();
        if (App.isInst()) App.inst().dispose();
        HeadlessGdx.clearPreferences();
        Gdx.app.getPreferences("gdpr.xml").putBoolean("first_time_shown", true).flush();
        Gdx.app.getPreferences("tutorial").putBoolean("completed", true).putBoolean("migrationSkills", true).flush();
        App app = GameHarness.boot();
        HudController hud = GameHarness.gameScreen(app).getSystem(HudController.class);
        TopHudViewController topHud = hud.getTopHud();
        Actor quests = topHud.getBtnMission().getStage().getRoot().findActor("btnQuests");

        // Level 1: no technologies and no quests yet; the tech button comes with level 2.
        assertFalse(topHud.getBtnTech().isVisible());
        completeLevels(app, 1);
        assertTrue(topHud.getBtnTech().isVisible());
        assertFalse(quests.isVisible());

        // The level's coins buy a cannon: the cannon glows for five seconds.
        Actor cannon = hud.getBottomHud().getBuildingActor(BuildingType.CANNON);
        assertTrue(app.getGameLogic().haveEnoughCoins(GameMath.evalCanonPrice(app.getGameData())));
        assertTrue(highlighted(cannon));
        frames(app, 160);
        assertFalse(highlighted(cannon));

        // Quests come with level 10.
        completeLevels(app, 7);
        assertFalse(quests.isVisible());
        completeLevels(app, 1);
        assertTrue(quests.isVisible());

        // At level 20 the discovery is over, saved for the next start.
        assertFalse(discoveryCompleted());
        completeLevels(app, 10);
        assertTrue(discoveryCompleted());
    }
}
