/*
 * Runs enemies in a played game and checks from outside how they behave. It covers the path an
 * enemy takes to the base and the damage of its hit, and how the map's path search goes around a
 * wall and fails into an obstacle. It also covers a harvesting enemy robbing a harvester, and
 * coins dropped by killed enemies being picked up by taps. Event handlers count kills and thefts,
 * and Play.framesUntil bounds each wait by a number of frames. Some setups unlock technologies
 * through BuildingsTest helpers passed to Play.bootPlayed.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.MapData;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.BuildingsTest;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.CoinComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyStealCoinsEvent;
import lv.yarr.defence.screens.game.entities.events.SpawnEnemiesEvent;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Enemies find their way, hit the base, rob harvesters and die with their coin drops. */
public class EnemiesTest {
    @After
    public void tearDown() {
        // Ends the Play session after each test.
        Play.end();
    }

    @Test
    public void enemiesWalkStraightUpToTheBaseAndEachHitTakesItsDamage() {
        App app = Play.bootPlayed();
        Entity baseEntity = Play.screen(app).getSystem(BaseController.class).getBase();
        BuildingComponent base = BuildingComponent.get(baseEntity);
        Play.startFight(app);
        EnemyController.Node enemy = Play.enemies(app).first();
        // The damage is read before the hit, to compare with the base's hp afterwards.
        float damage = enemy.getEnemyComponent().getDamage();
        // Two frames give the enemy its target path.
        GameHarness.frames(app, 2);

        MapNode previous = null;
        // Every node stays in column 7 and each step goes one row down; the last node must be the
        // base's tile.
        for (MapNode node : enemy.targetPath) {
            assertEquals(node.toString(), 7, node.x);
            if (previous != null) assertEquals(previous.y - 1, node.y);
            previous = node;
        }
        assertSame(baseEntity, Play.building(app, previous.x, previous.y));

        // The enemy leaves the list once it hits. The base must then have lost exactly one hit's
        // damage, within 0.1.
        assertTrue(Play.framesUntil(app, () -> !Play.enemies(app).contains(enemy, true), 900));
        assertEquals(base.getMaxHp() - damage, base.getHp(), 0.1f);
        assertTrue(Play.screen(app).getSessionData().baseWasDamagedDuringMission());
    }

    @Test
    public void theMapPathGoesAroundAWallAndThereIsNoneIntoAnObstacle() {
        App app = Play.bootPlayed(setup -> BuildingsTest.unlockEverything(setup));
        GameMapController map = Play.screen(app).getSystem(GameMapController.class);
        GameMapController.GraphType normal = GameMapController.GraphType.Normal;
        MapNode from = map.getSimpleNode(7, 11, normal);
        MapNode to = map.getSimpleNode(7, 2, normal);
        DefaultGraphPath<MapNode> path = new DefaultGraphPath<>();

        assertTrue(map.evalSimplePath(path, from, to, normal));
        // From row 11 to row 2 in column 7 the path is a straight line of 11 - 2 + 1 = 10 nodes.
        assertEquals(10, path.getCount());

        Play.dragBuilding(app, BuildingType.WALL_2x1, 7, 6);
        assertTrue(map.evalSimplePath(path, from, to, normal));
        // With the two-tile wall on (7, 6) and (8, 6), the path grows by two nodes to 12, and none
        // of them is on the wall.
        assertEquals(12, path.getCount());
        for (MapNode node : path) {
            assertFalse(node.toString(), node.y == 6 && (node.x == 7 || node.x == 8));
        }

        MapData mapData = app.getGameData().getSelectedMapData();
        int obstacleX = mapData.getObstacles().first().getX(), obstacleY = mapData.getObstacles().first().getY();
        // No path leads into the first obstacle's tile.
        assertFalse(map.evalSimplePath(path, from, map.getSimpleNode(obstacleX, obstacleY, normal), normal));
    }

    @Test
    public void aHarvestingEnemyRobsAHarvesterAndIsGone() {
        // The harvester's capacity upgrade is unlocked in the setup given to Play.bootPlayed.
        App app = Play.bootPlayed(setup -> BuildingsTest.unlockUpgrade(setup, Technology.HARVESTER, HarvesterUpgradeType.CAPACITY));
        Play.dragBuilding(app, BuildingType.HARVESTER, 5, 7);
        Entity harvester = Play.building(app, 5, 7);
        // The build timer is finished at once, then 300 frames let the harvester produce coins.
        Play.finishTimer(app, harvester);
        GameHarness.frames(app, 300);
        HarvesterComponent cHarvester = HarvesterComponent.get(harvester);
        assertTrue(cHarvester.getCoinsProduced() > 0);
        int[] steals = new int[1];
        Play.screen(app).getEvents().addHandler((event, params) -> steals[0]++, EnemyStealCoinsEvent.class);
        Play.startFight(app);
        // The enemy count before the extra spawn, to check that the spawn adds exactly one.
        int before = Play.enemies(app).size;

        // As the settings' debug spawn or the wave does.
        SpawnEnemiesEvent.dispatchNotFromWave(Play.screen(app).getEvents(),
                Play.screen(app).getSystem(MissionPhaseController.class).findEnemyDescription("harvest0"), 1, 1f, true, null);
        GameHarness.frames(app, 2);
        assertEquals(before + 1, Play.enemies(app).size);
        // Waits up to 900 frames for the theft event.
        assertTrue(Play.framesUntil(app, () -> steals[0] > 0, 900));
        GameHarness.frames(app, 2);

        // The robbed harvester is deactivated and its produced coins are gone.
        assertTrue(BuildingComponent.get(harvester).isDeactivated());
        assertEquals(0, cHarvester.getCoinsProduced(), 0);
    }

    @Test
    public void aKilledEnemyCanDropCoinsThatTheFingerPicksUp() {
        App app = Play.bootPlayed(setup -> BuildingsTest.unlockUpgrade(setup, Technology.HARVESTER, HarvesterUpgradeType.CAPACITY));
        MapData map = app.getGameData().getSelectedMapData();
        Play.dragBuilding(app, BuildingType.CANNON, 5, 7);
        // A cannon to kill the enemies, finished at once.
        Play.finishTimer(app, Play.building(app, 5, 7));
        // Drops are a share of the harvesters' capacity.
        Play.dragBuilding(app, BuildingType.HARVESTER, 10, 3);
        Play.finishTimer(app, Play.building(app, 10, 3));
        int[] kills = new int[1];
        Play.screen(app).getEvents().addHandler((event, params) -> kills[0]++, EnemyKilledEvent.class);
        Play.startFight(app);
        // One kill in twenty drops coins; this chance sequence drops them once in the six kills.
        MathUtils.random.setSeed(1);
        assertTrue(Play.framesUntil(app, () -> kills[0] == 6, 1500));

        // The values of all coins on the field are added up before any tap.
        Array<Entity> coins = coinsOnTheField(app);
        assertTrue(coins.size > 0);
        double value = 0;
        for (Entity coin : coins) value += CoinComponent.get(coin).getValue();
        double before = map.getCoins();

        // Each tap takes the first coin still lying on the field. The loop makes at most 20 tries
        // and stops early once none remain.
        for (int i = 0; i < 20 && coinsOnTheField(app).size > 0; i++) {
            GameHarness.tap(Play.actor(coinsOnTheField(app).first()));
            GameHarness.frames(app, 2);
        }
        // Thirty frames let the picked-up coins be credited.
        GameHarness.frames(app, 30);

        // Coins rise by exactly the sum of the tapped coins' values.
        assertEquals(before + value, map.getCoins(), 1e-6);
    }

    /** The coins lying on the map, not yet picked up. */
    private static Array<Entity> coinsOnTheField(App app) {
        Array<Entity> coins = new Array<>();
        for (Entity entity : Play.screen(app).getEngine().getEntities()) {
            // A coin counts only while it has a CoinComponent and its actor is touchable; the tap
            // loop relies on this list shrinking.
            if (CoinComponent.mapper.has(entity) && Play.actor(entity).isTouchable()) coins.add(entity);
        }
        return coins;
    }
}
