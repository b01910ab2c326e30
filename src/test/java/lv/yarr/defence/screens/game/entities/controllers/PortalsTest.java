/*
 * Explores the first land during setup so that a portal is active, taps the portal to see its
 * reward message, then builds four ready towers near it and fights until the portal is destroyed.
 * The test checks that destroying it pays coins and gems, stops spawning from it, and leads to the
 * victory popup with no enemies left.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.BuildingsTest;
import lv.yarr.defence.screens.game.controllers.hud.MessagePopupViewController;
import lv.yarr.defence.screens.game.controllers.hud.VictoryPopupViewController;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The portal of the first explored land, its reward and its destruction. */
public class PortalsTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void destroyingTheActivePortalPaysItsRewardAndWinsTheFight() {
        App app = Play.bootPlayed(setup -> {
            // The first land, explored, holds the first portal.
            setup.getGameLogic().startTimedExploreForCash(0);
            setup.getGameLogic().finishTimedExplore();
            BuildingsTest.unlockEverything(setup);
            // A million coins pay for the four towers built below, with every technology open.
            setup.getGameLogic().changeCoins(1e6, null);
            setup.getGameData().getSelectedMapData().setLevel(6);
        });
        MapData map = app.getGameData().getSelectedMapData();
        EnemySpawnController portals = Play.screen(app).getSystem(EnemySpawnController.class);
        assertTrue(portals.isSpawnActive());
        Entity portal = portals.getActiveSpawn();

        // The portal lies below the first view: scroll down to it, then tap it for its reward.
        Play.dragWorld(app, -400);
        // Play.actor gives the portal's scene actor, which is tapped like a button; the message
        // popup then closes by itself within the limit.
        GameHarness.tap(Play.actor(portal));
        GameHarness.frames(app, 5);
        assertTrue(Play.view(app, MessagePopupViewController.class).isShown());
        assertNotNull(GameHarness.findByText(Play.hud(app, "popupHolder"), "Reward:"));
        assertTrue(Play.until(app, () -> !Play.view(app, MessagePopupViewController.class).isShown(), 5));

        for (int[] tile : new int[][]{{3, 17}, {9, 17}, {3, 14}, {7, 13}}) {
            // The two towers in row 17 are laser cannons and the other two are rocket cannons.
            Play.dragBuilding(app, tile[1] == 17 ? BuildingType.LASER_CANNON : BuildingType.ROCKET_CANNON, tile[0], tile[1]);
            Play.finishTimer(app, Play.building(app, tile[0], tile[1]));
        }
        BuildingComponent cPortal = BuildingComponent.get(portal);
        // Coins and gems are read after the towers are paid for, so the change checked below comes
        // from the fight.
        double coins = map.getCoins(), gems = app.getGameData().getPremiumCurrencyAmount();
        Play.startFight(app);

        // Up to 4000 frames for the portal kill, then up to 120 more for the victory popup.
        assertTrue(Play.framesUntil(app, () -> map.getEnemySpawnsKilled() == 1, 4000));
        assertEquals(0, cPortal.getHp(), 0);
        assertEquals(coins + 500, map.getCoins(), 1e-6);
        assertEquals(gems + 5, app.getGameData().getPremiumCurrencyAmount(), 1e-6);
        assertFalse(portals.isSpawnActive());
        assertTrue(Play.framesUntil(app, () -> Play.view(app, VictoryPopupViewController.class).isShown(), 120));
        assertEquals(0, Play.enemies(app).size);
    }
}
