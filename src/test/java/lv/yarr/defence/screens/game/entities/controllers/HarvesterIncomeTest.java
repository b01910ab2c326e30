/*
 * Boots a played game with the harvester capacity upgrade unlocked, builds a harvester and lets it
 * fill while idling, then taps its collect tip and checks that the stored coins move to the map's
 * coin counter. Play sets up and drives the game, GameHarness advances frames, and Play.end in the
 * tear-down runs after each test.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.BuildingsTest;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A harvester fills with coins while the player idles, and its tip pays them into the counter. */
public class HarvesterIncomeTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void aFullHarvesterPaysItsCapacityWhenItsTipIsTapped() {
        App app = Play.bootPlayed(setup -> BuildingsTest.unlockUpgrade(setup, Technology.HARVESTER, HarvesterUpgradeType.CAPACITY));
        MapData map = app.getGameData().getSelectedMapData();
        Entity harvester = Play.build(app, BuildingType.HARVESTER);
        // The build timer is finished before idling starts, so the harvester is ready when the
        // frames below run.
        Play.finishTimer(app, harvester);
        HarvesterComponent cHarvester = HarvesterComponent.get(harvester);
        double capacity = cHarvester.getMaxCapacity();

        // Idle production: capacity / speed seconds of play fill it.
        int frames = (int) Math.ceil(capacity / cHarvester.getProductionSpeed() * 30) + 30;
        GameHarness.frames(app, frames);
        // Production stops at the cap, so the stored amount equals the capacity rather than
        // exceeding it.
        assertEquals(capacity, cHarvester.getCoinsProduced(), 1e-6);
        double coins = map.getCoins();

        Play.tapShownTip(app, harvester, "tip-collect-coins");
        GameHarness.frames(app, 60);

        // After collection the store holds less than half the capacity, and the counter gained the
        // capacity rounded to whole coins.
        assertTrue(cHarvester.getCoinsProduced() < capacity / 2);
        assertEquals(coins + Math.round(capacity), map.getCoins(), 1e-6);
    }
}
