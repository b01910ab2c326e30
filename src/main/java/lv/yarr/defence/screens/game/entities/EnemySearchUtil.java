/*
 * Picks a target near a point, first the nearest enemy through GameMapController, and otherwise
 * the active spawn from EnemySpawnController. A spawn counts only while it is active and not in
 * its death state, and its range check is widened by one tile size. Both the min/max band search
 * and the single-range search follow this enemy-then-spawn order. The band search uses one static
 * RangeFilter that every call reconfigures, so it relies on calls not overlapping.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.controllers.EnemyFilter;
import lv.yarr.defence.screens.game.controllers.GameMapController;
import lv.yarr.defence.screens.game.entities.controllers.EnemySpawnController;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemySearchUtil {
    /**
     * Shared by all calls and reset through setup at the start of each band search.
     */
    private static final RangeFilter rangeFilter = new RangeFilter();

    /**
     * Enemies must lie strictly between minRange and maxRange. The spawn must lie strictly between
     * minRange - tileSize and maxRange + tileSize: with min 2, max 10 and tile 1, a spawn at 1.5
     * is accepted but one at 11 is rejected.
     */
    public static Entity findNearestTarget(GameContext context, float x, float y, float minRange, float maxRange) {
        rangeFilter.setup(x, y, minRange, maxRange);

        // Lookup enemies
        EnemyController.Node node = context.getSystem(GameMapController.class).findNearestEnemy(x, y, rangeFilter);
        if (node != null) {
            return node.getEntity();
        }

        // Check active spawn
        EnemySpawnController spawnController = context.getSystem(EnemySpawnController.class);
        if (spawnController.isSpawnActive() && !spawnController.isActiveSpawnInDeathState()) {

            float tileSize = context.getSystem(TileLayerRenderSystem.class).getTileSize();

            Entity spawn = spawnController.getActiveSpawn();

            PositionComponent spawnPos = PositionComponent.get(spawn);

            // Range is widened by one tile for the spawn
            float dst = Vector2.dst(x, y, spawnPos.getX(), spawnPos.getY());
            if (dst <= minRange - tileSize || dst >= maxRange + tileSize) {
                return null;
            }

            return spawn;
        }
        return null;
    }

    /**
     * Returns the nearest enemy when it is within range. Otherwise it returns the active spawn if
     * that lies within range plus one tile, or null.
     */
    public static Entity findNearestTarget(GameContext context, float x, float y, float range) {
        EnemyController.Node node = findNearestEnemyInRange(context, x, y, range);
        if (node != null) {
            return node.getEntity();
        }

        // Check active spawn
        EnemySpawnController spawnController = context.getSystem(EnemySpawnController.class);
        if (spawnController.isSpawnActive() && !spawnController.isActiveSpawnInDeathState()) {

            Entity activeSpawn = spawnController.getActiveSpawn();

            if (checkSpawnInRange(context, x, y, range, activeSpawn)) {
                return spawnController.getActiveSpawn();
            }
        }
        return null;
    }

    /**
     * Only the single nearest enemy is tested, because if it is out of range no other enemy can be
     * closer. The bound is inclusive.
     */
    public static EnemyController.Node findNearestEnemyInRange(GameContext context, float x, float y, float range) {
        EnemyController.Node node = context.getSystem(GameMapController.class).findNearestEnemy(x, y);
        if (node != null) {

            if (checkEnemyInRange(x, y, range, node.getEntity())) {
                return node;
            }
        }
        return null;
    }


    /**
     * Widens the range by one tile size for spawns.
     */
    public static boolean checkSpawnInRange(GameContext context, float x, float y, float range, Entity spawn) {
        float tileSize = context.getSystem(TileLayerRenderSystem.class).getTileSize();

        return checkEntityInRange(x, y, range, spawn, tileSize);
    }

    /**
     * Enemies get no widening, so the check is a plain inclusive range test.
     */
    public static boolean checkEnemyInRange(float x, float y, float range, Entity enemy) {
        return checkEntityInRange(x, y, range, enemy, 0);
    }

    /**
     * Inclusive at the edge: with range 3 and perimeter 1, a distance of 4 passes and 4.01 fails.
     */
    private static boolean checkEntityInRange(float x, float y, float range, Entity enemy, float perimeter) {
        PositionComponent pos = PositionComponent.get(enemy);
        float dst = Vector2.dst(x, y, pos.getX(), pos.getY());
        if (dst > range + perimeter) {
            return false;
        }

        return true;
    }

    /**
     * Both bounds are exclusive, unlike checkEntityInRange, so an enemy exactly at minRange or
     * maxRange is skipped.
     */
    private static class RangeFilter implements EnemyFilter {
        private float x, y;
        private float minRange;
        private float maxRange;

        void setup(float x, float y, float minRange, float maxRange) {
            this.x = x;
            this.y = y;
            this.minRange = minRange;
            this.maxRange = maxRange;
        }

        @Override
        public boolean apply(EnemyController.Node enemy) {
            PositionComponent pos = enemy.getPos();
            float dst = Vector2.dst(this.x, this.y, pos.getX(), pos.getY());
            return dst > minRange && dst < maxRange;
        }
    }
}
