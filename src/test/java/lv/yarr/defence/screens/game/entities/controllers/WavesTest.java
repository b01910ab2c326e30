/*
 * Checks the WaveGenerator behind a fight: the first level's spawn order and spacing, the early
 * call of the next enemy when the field is emptied, the HP scaling from level thirty and with map
 * difficulty, and the spawn button that brings enemies forward for coins. Tests listen for
 * SpawnEnemiesEvent, LastEnemyDestroyedEvent and AccelerateSpawnEvent on the screen's events and
 * record frames through a one-element counter that the step loop advances. firstHpRate resets the
 * generator before and after building a wave, so no queued entry is left over for the next call.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.controllers.BuildingsTest;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.entities.events.AccelerateSpawnEvent;
import lv.yarr.defence.screens.game.entities.events.LastEnemyDestroyedEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.defence.screens.game.levels.enemies.SpawnEntry;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The waves a fight sends, and the button that calls them in sooner. */
public class WavesTest {
    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void theFirstLevelSendsSixMeatEnemiesThreeSecondsApart() {
        App app = Play.bootPlayed();
        WaveGenerator waves = Play.screen(app).getSystem(MissionPhaseController.class).getWaveGenerator();
        Array<String> spawned = new Array<>();
        IntArray frames = new IntArray();
        int[] frame = new int[1];
        // Each spawn is recorded as id, amount and HP, together with the frame it came in.
        Play.screen(app).getEvents().addHandler((event, params) -> {
            SpawnEnemiesEvent spawn = (SpawnEnemiesEvent) event;
            spawned.add(spawn.getDescription().id + "x" + spawn.getAmount() + " hp" + spawn.getDescription().hp);
            frames.add(frame[0]);
        }, SpawnEnemiesEvent.class);

        Play.startFight(app);
        // Advances one frame at a time, counting frames, until the spawn queue is empty or 900
        // frames pass.
        for (; frame[0] < 900 && waves.getSpawnQueueSize() > 0; frame[0]++) GameHarness.frames(app, 1);

        String meat = "meat0x1 hp" + waves.findEnemyDescription("meat0").hp;
        // Six single spawns of meat0 at the enemy type's own HP, so level 1 adds no HP boost.
        assertEquals("[" + meat + ", " + meat + ", " + meat + ", " + meat + ", " + meat + ", " + meat + "]", spawned.toString());
        // Gaps are checked from the second to the third spawn on; each must be 90 frames, three
        // seconds at 30 frames a second, within 2 frames.
        for (int i = 2; i < frames.size; i++) {
            assertEquals(90, frames.get(i) - frames.get(i - 1), 2);
        }
    }

    @Test
    public void anEmptyFieldCallsTheNextEnemyAtOnce() {
        App app = Play.bootPlayed(setup -> {
            BuildingsTest.unlockEverything(setup);
            setup.getGameLogic().changeCoins(1e6, null);
        });
        // A rocket cannon by the enemies' gate: the field is often empty before the next is due.
        Play.dragBuilding(app, BuildingType.ROCKET_CANNON, 5, 10);
        Play.finishTimer(app, Play.building(app, 5, 10));
        WaveGenerator waves = Play.screen(app).getSystem(MissionPhaseController.class).getWaveGenerator();
        IntArray emptied = new IntArray(), spawns = new IntArray();
        int[] frame = new int[1];
        Play.screen(app).getEvents().addHandler((event, params) -> {
            // A last-enemy kill counts as emptying the field only while spawns are still queued,
            // so a later spawn is expected after each one.
            if (waves.getSpawnQueueSize() > 0) emptied.add(frame[0]);
        }, LastEnemyDestroyedEvent.class);
        Play.screen(app).getEvents().addHandler((event, params) -> spawns.add(frame[0]), SpawnEnemiesEvent.class);
        Play.startFight(app);
        for (; frame[0] < 900 && waves.getSpawnQueueSize() > 0; frame[0]++) GameHarness.frames(app, 1);

        assertEquals(0, waves.getSpawnQueueSize());
        assertTrue(emptied.size > 0);
        // For each emptying, a linear scan finds the first recorded spawn at or after its frame.
        for (int i = 0; i < emptied.size; i++) {
            int next = 0;
            while (spawns.get(next) < emptied.get(i)) next++;
            // Half a second later at most, not the wave's three.
            assertTrue(spawns.get(next) - emptied.get(i) <= 16);
        }
    }

    @Test
    public void fromLevelThirtyEnemyHpGrowsWithTheLevelAndTheMapDifficulty() {
        App app = Play.bootPlayed();
        MapData map = app.getGameData().getSelectedMapData();
        WaveGenerator waves = Play.screen(app).getSystem(MissionPhaseController.class).getWaveGenerator();

        // Rates are taken in this order to show that difficulty changes nothing at level 29 but
        // scales the growth at level 40.
        float level29 = firstHpRate(waves, 29);
        float level40 = firstHpRate(waves, 40);
        map.setDifficulty(50);
        float level40Hard = firstHpRate(waves, 40);
        float level29Hard = firstHpRate(waves, 29);

        assertEquals(1f, level29, 1e-4f);
        assertEquals(1f, level29Hard, 1e-4f);
        // Level 40 is ten levels past 30, so 1.018^10 ≈ 1.195; with difficulty 50 only the growth
        // above 1 is multiplied by 1.013^50 ≈ 1.907, which gives about 1.373.
        assertEquals(Math.pow(1.018, 10), level40, 0.01);
        assertEquals((Math.pow(1.018, 10) - 1) * Math.pow(1.013, 50) + 1, level40Hard, 0.01);
    }

    /** The HP of the level's first enemy over its enemy type's HP. */
    private static float firstHpRate(WaveGenerator waves, int level) {
        // Reset empties the generator before the level's wave is built.
        waves.reset();
        waves.createWave(level);
        SpawnEntry entry = waves.getNextSpawnEntry();
        // Ratio of the first entry's HP to its enemy type's HP.
        float hp = entry.description.hp / waves.findEnemyDescription(entry.description.id).hp;
        waves.reset();
        // Dividing the growth above 1 by the entry's hpBoostRate takes that factor out; a ratio of
        // 1.4 with a rate of 2 gives 1.2.
        return 1 + (hp - 1) / entry.description.hpBoostRate;
    }

    @Test
    public void theSpawnButtonCallsTheNextEnemiesInForCoins() {
        App app = Play.bootPlayed(setup -> setup.getGameData().getSelectedMapData().setLevel(11));
        MapData map = app.getGameData().getSelectedMapData();
        int[] accelerated = new int[1];
        Play.screen(app).getEvents().addHandler((event, params) -> accelerated[0]++, AccelerateSpawnEvent.class);
        Play.startFight(app);
        WaveGenerator waves = Play.screen(app).getSystem(MissionPhaseController.class).getWaveGenerator();
        // The button stands by the enemies' gate at the bottom of the map: scroll down to it.
        Play.dragWorld(app, -300);
        Button button = spawnButton(app);
        double coins = map.getCoins();
        // The expected payment is the mission reward times 15 over the wave's total spawn
        // duration; a reward of 300 over a duration of 90 gives 50.
        double reward = GameMath.evalRewardForMission(Play.screen(app), 11) * 15 / waves.getTotalSpawnDuration();
        int queue = waves.getSpawnQueueSize();

        // One tap sends one accelerate event, shortens the queue and disables the button; a second
        // tap sends nothing more.
        GameHarness.tap(button);
        GameHarness.frames(app, 60);

        assertEquals(1, accelerated[0]);
        assertTrue(button.isDisabled());
        assertTrue(waves.getSpawnQueueSize() < queue);
        // The payment is floored and is at least 1 coin.
        assertEquals(coins + Math.max(1, Math.floor(reward)), map.getCoins(), 1e-6);

        GameHarness.tap(button);
        GameHarness.frames(app, 5);
        assertEquals(1, accelerated[0]);
    }

    private static Button spawnButton(App app) {
        // Searches each entity whose actor is a Group for a descendant named btnSpawn, returns the
        // first found and throws when none has it.
        for (Entity entity : Play.screen(app).getEngine().getEntities()) {
            ActorComponent actor = ActorComponent.mapper.get(entity);
            if (actor != null && actor.getActor() instanceof Group) {
                Button button = ((Group) actor.getActor()).findActor("btnSpawn");
                if (button != null) return button;
            }
        }
        throw new IllegalStateException("No spawn button");
    }
}
