/*
 * Places one building of each kind beside the enemies' way and checks its effect in the first
 * fight: cannons, laser and rocket cannons kill all six enemies, the freeze cannon slows them, the
 * collateral cannon fires when its tip is tapped, a wall turns their path aside and a multiplexer
 * raises a neighbour's performance. bootWith builds and readies the building at the shared tile
 * (X, Y). fightBeside adds handlers that count hit, area-damage and kill events into one array,
 * starts the fight and checks that the base kept its full HP.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingType;
import lv.yarr.defence.screens.game.Play;
import lv.yarr.defence.screens.game.controllers.BuildingsTest;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.data.MapNode;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyKilledEvent;
import lv.yarr.defence.screens.game.entities.events.HitEnemyEvent;
import lv.yarr.testsupport.GameHarness;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each kind of building does its work in a fight. The first level's six enemies walk up
 * column 7 to the base; the buildings stand beside that way, at tile (5, 7).
 */
public class TowersTest {
    /**
     * Tile of the building under test; the multiplexer test puts its second building two columns
     * to the left of it.
     */
    private static final int X = 5, Y = 7;

    @After
    public void tearDown() {
        Play.end();
    }

    @Test
    public void aCannonShootsTheEnemiesDown() {
        // The array holds hits, area blasts and kills in that order: more than six hits and
        // exactly six kills.
        int[] events = fightBeside(BuildingType.CANNON);
        assertTrue(events[0] > 6);
        assertEquals(6, events[2]);
    }

    @Test
    public void aFreezeCannonSlowsTheEnemies() {
        App app = bootWith(BuildingType.FREEZE_CANNON);
        Play.startFight(app);
        boolean[] frozen = new boolean[1];
        // framesUntil's result is not checked; frozen[0] latches once any enemy has both a freeze
        // duration and a freeze rate above zero within 900 frames.
        Play.framesUntil(app, () -> {
            for (EnemyController.Node enemy : Play.enemies(app)) {
                EnemyComponent cEnemy = enemy.getEnemyComponent();
                if (cEnemy.getFreezeDuration() > 0 && cEnemy.getFreezeRate() > 0) frozen[0] = true;
            }
            return frozen[0];
        }, 900);
        assertTrue(frozen[0]);
    }

    @Test
    public void theCollateralCannonFiresAtEveryEnemyInRangeWhenItsTipIsTapped() {
        App app = bootWith(BuildingType.COLLATERAL_CANNON);
        Entity tower = Play.building(app, X, Y);
        int[] hits = new int[1];
        // Hits are counted from before the fight, so any firing before the tip tap would show.
        Play.screen(app).getEvents().addHandler((event, params) -> hits[0]++, HitEnemyEvent.class);
        Play.startFight(app);
        Array<EnemyController.Node> inRange = new Array<>();
        float range = CollateralCannonComponent.get(tower).getRange();
        // Each frame the list is refilled with the enemies within 80% of the tower's range around
        // its centre, until at least one is found.
        assertTrue(Play.framesUntil(app, () -> {
            inRange.clear();
            Play.screen(app).getSystem(GameMapController.class).findEnemiesInArea(
                    Play.actor(tower).getX(Align.center), Play.actor(tower).getY(Align.center), range * 0.8f, inRange);
            return inRange.size > 0;
        }, 900));
        // No hit before the tap: the tower does not fire by itself up to that point.
        assertEquals(0, hits[0]);

        Play.tapShownTip(app, tower, "tip-fire");
        GameHarness.frames(app, 30);

        // At least one hit per enemy found in range; more may come from enemies that walk in
        // during the 30 frames.
        assertTrue(hits[0] >= inRange.size);
    }

    @Test
    public void aLaserCannonBurnsTheEnemiesDown() {
        int[] events = fightBeside(BuildingType.LASER_CANNON);
        assertTrue(events[0] > 6);
        assertEquals(6, events[2]);
    }

    @Test
    public void aRocketCannonBlastsTheEnemiesDown() {
        int[] events = fightBeside(BuildingType.ROCKET_CANNON);
        // The rocket cannon is judged by area-damage events rather than single hits.
        assertTrue(events[1] > 0);
        assertEquals(6, events[2]);
    }

    @Test
    public void enemiesWalkAroundAWall() {
        App app = Play.bootPlayed(setup -> BuildingsTest.unlockEverything(setup));
        // Across the enemies' way up column 7.
        Play.dragBuilding(app, BuildingType.WALL_2x1, 7, 6);
        // The wall is found at its anchor tile; as a 2x1 wall it covers (7, 6) and (8, 6), the
        // tiles the path check below excludes.
        Entity wall = Play.building(app, 7, 6);
        assertEquals(BuildingType.WALL_2x1, BuildingComponent.get(wall).getBuildingType());
        Play.startFight(app);
        GameHarness.frames(app, 30);

        Array<MapNode> path = new Array<>();
        // The first enemy's target path is copied after 30 frames of the fight.
        for (MapNode node : Play.enemies(app).first().targetPath) path.add(node);
        assertTrue(path.size > 0);
        for (MapNode node : path) {
            // No path node may lie on either wall tile; the message names the offending node.
            assertFalse(node.toString(), node.y == 6 && (node.x == 7 || node.x == 8));
        }
        // The path ends on a tile of the base, and the wall kept its full HP, so the enemies go
        // round it rather than through it.
        assertEquals(Play.screen(app).getSystem(BaseController.class).getBase(), Play.building(app, path.peek().x, path.peek().y));
        assertEquals(BuildingComponent.get(wall).getMaxHp(), BuildingComponent.get(wall).getHp(), 0);
    }

    @Test
    public void aMultiplexerRaisesItsNeighboursPerformance() {
        App app = bootWith(BuildingType.HARVESTER);
        BuildingComponent harvester = BuildingComponent.get(Play.building(app, X, Y));
        // A harvester with no neighbour runs at rate 1.
        assertEquals(1f, harvester.getPerformanceRateValue(), 0);

        Play.dragBuilding(app, BuildingType.MULTIPLEXER, X - 2, Y);
        Entity multiplexer = Play.building(app, X - 2, Y);
        GameHarness.frames(app, 2);
        // No boost while it is being built.
        assertEquals(1f, harvester.getPerformanceRateValue(), 0);
        Play.finishTimer(app, multiplexer);
        GameHarness.frames(app, 2);

        // Once built, the multiplexer sets the harvester's rate to its power, which is above 1.
        float power = MultiplexerComponent.get(multiplexer).getPower();
        assertTrue(power > 1);
        assertEquals(power, harvester.getPerformanceRateValue(), 1e-5f);
    }

    /** Every technology open and the building beside the enemies' way, built and ready. */
    private static App bootWith(BuildingType type) {
        // The setup callback opens every technology and adds a million coins, so any building type
        // can be afforded.
        App app = Play.bootPlayed(setup -> {
            BuildingsTest.unlockEverything(setup);
            setup.getGameLogic().changeCoins(1e6, null);
        });
        Play.dragBuilding(app, type, X, Y);
        Play.finishTimer(app, Play.building(app, X, Y));
        return app;
    }

    /** Hits, area blasts and kills in the first level's fight with the building beside the way. */
    private static int[] fightBeside(BuildingType type) {
        App app = bootWith(type);
        int[] events = new int[3];
        Play.screen(app).getEvents().addHandler((event, params) -> events[0]++, HitEnemyEvent.class);
        Play.screen(app).getEvents().addHandler((event, params) -> events[1]++, AreaDamageEvent.class);
        Play.screen(app).getEvents().addHandler((event, params) -> events[2]++, EnemyKilledEvent.class);
        BuildingComponent base = BuildingComponent.get(Play.screen(app).getSystem(BaseController.class).getBase());
        Play.startFight(app);
        // The frame limit's result is not asserted here; callers check the kill count, and the
        // base's full HP is checked at once.
        Play.framesUntil(app, () -> events[2] == 6, 1500);
        assertEquals("no enemy reached the base", base.getMaxHp(), base.getHp(), 0);
        return events;
    }
}
