/*
 * Checks the start-up migration that grants elements to a save made before elements existed. A
 * played game is saved, its common-map level is set to 4, and the app is booted again. The
 * elements each technology holds must then equal the summed victory rewards of the levels already
 * won, and a further start must add nothing.
 */
package lv.yarr.defence.systems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectIntMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MapType;
import lv.yarr.defence.data.TechnologiesData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ElementsSystemTest {
    @After
    public void tearDown() {
        if (App.isInst()) App.inst().dispose();
    }

    @Test
    public void aSaveFromBeforeElementsGetsTheElementsOfItsPastVictories() {
        App app = Play.bootPlayed();
        // Pausing first lets the App save its own state, so the level written next is what the
        // following boot reads.
        app.pause();
        // The save of a player at level 4 of the first map whose game had no elements yet.
        Gdx.app.getPreferences("data_map_common.xml").putInteger("level", 4).flush();

        app = GameHarness.boot();

        ObjectIntMap<Technology> expected = new ObjectIntMap<>();
        // A player now at level 4 has won levels 1 to 3, so only those rewards are summed.
        for (int level = 1; level < 4; level++) {
            for (ObjectIntMap.Entry<Technology> reward : GameMath.evalElementsLevelVictoryReward(MapType.COMMON, level)) {
                // Adds the reward count to the technology's running total, starting from 0 for a
                // technology not yet seen.
                expected.getAndIncrement(reward.key, 0, reward.value);
            }
        }
        TechnologiesData technologies = app.getGameData().getTechnologiesData();
        // Keeps the test from passing on all zeros, which would also match an App that granted
        // nothing.
        assertTrue(expected.get(Technology.CANNON, 0) > 0);
        for (Technology technology : Technology.values()) {
            if (technology.exclude) continue;
            assertEquals(technology.name(), expected.get(technology, 0), technologies.getTechnologyData(technology).getElementsLeft());
        }

        // Migrated once: the next start finds elements and grants nothing more.
        app.pause();
        app = GameHarness.boot();
        assertEquals(expected.get(Technology.CANNON, 0), app.getGameData().getTechnologiesData()
                .getTechnologyData(Technology.CANNON).getElementsLeft());
    }
}
