/*
 * Builds enemy entities at a spawn tile from an EnemyDescription, and holds lookup tables keyed by
 * visual type. create takes the centre of the spawn tile and sets up animation and direction. It
 * places the enemy there, with an extra offset for 2x2 enemies. It then derives render layer,
 * speed, collision radius and resistance from the description before attaching the EnemyComponent.
 * The returned entity is not added to the engine in this class.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.EnemyCategory;
import lv.yarr.defence.screens.game.entities.EnemyDescription;
import lv.yarr.defence.screens.game.entities.EnemyVisualType;
import lv.yarr.defence.screens.game.entities.components.DirectionComponent;
import lv.yarr.defence.screens.game.entities.components.EnemyAreaType;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.animation.BaseEnemySpriteAnimationController;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemyProducer {
    /**
     * Multiplied by each description's speed factor; e.g. a factor of 1.5 gives 2.7 * 1.5 = 4.05.
     */
    private static final float BASE_SPEED = 2.7f;
    /**
     * Common resistance fractions applied in create, one for HEAVY0 and one for the FLYING
     * category.
     */
    private static final float HEAVY_COMMON_RESISTANCE = 0.70f;
    private static final float FLYING_COMMON_RESISTANCE = 0.30f;

    public static Entity create(GameContext context, int spawnX, int spawnY, EnemyDescription enemyDescription) {
        // Same as the full overload with hpScaling fixed at 1f.
        return create(context, spawnX, spawnY, enemyDescription, 1f);
    }

    public static Entity create(GameContext context, int spawnX, int spawnY, EnemyDescription enemyDescription, float hpScaling) {
        PooledEngine engine = context.getEngine();
        Entity entity = engine.createEntity();

        TileLayerRenderSystem tileRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        Vector2 tilePos = tileRenderSystem.getTileWorldPos(spawnX, spawnY, Align.center);

        // The returned animation id is stored in the EnemyComponent below.
        // PositionOriginComponent, PositionComponent and RenderLayerComponent are read further
        // down, and no line in this method adds them.
        String animationId = BaseEnemySpriteAnimationController.initAnimation(context, entity, enemyDescription);
        entity.add(EntityUtils.component(context, DirectionComponent.class).init());

        PositionOriginComponent.get(entity).setOrigin(Align.center);
        PositionComponent position = PositionComponent.get(entity);
        position.set(tilePos.x, tilePos.y);
        applyPosOffset(position, enemyDescription.visualType.areaType, tileRenderSystem.getTileSize());

        final int layer = resolveRenderLayer(enemyDescription.visualType);
        RenderLayerComponent.get(entity).setLayer(layer);

        final float speed = BASE_SPEED * enemyDescription.speed;
        final float collisionRadius = resolveCollisionRadius(enemyDescription.visualType);
        final boolean angleSpecificMovement = hasAngleSpecificMovement(enemyDescription.visualType);
        EnemyComponent enemyComponent = EntityUtils.component(context, EnemyComponent.class)
                .init(enemyDescription, speed, collisionRadius, enemyDescription.visualType.isBoss, angleSpecificMovement, animationId, hpScaling, enemyDescription.vulnerability);

        // HEAVY0 is matched by exact visual type while flying enemies are matched by category. Any
        // other enemy keeps whatever resistance EnemyComponent.init left it with.
        if (enemyComponent.getVisualType() == EnemyVisualType.HEAVY0) {
            enemyComponent.getDamageResistance().setCommonResistance(HEAVY_COMMON_RESISTANCE);
        } else if (enemyComponent.getVisualType().category == EnemyCategory.FLYING) {
            enemyComponent.getDamageResistance().setCommonResistance(FLYING_COMMON_RESISTANCE);
        }
        entity.add(enemyComponent);

        return entity;
    }

    /**
     * Both boss categories and HEAVY map to ENEMIES_BIG, FLYING maps to ENEMIES_AIR, and every
     * other category maps to ENEMIES_SMALL.
     */
    private static int resolveRenderLayer(EnemyVisualType visualType) {
        switch (visualType.category) {
            case BOSS_M:
            case BOSS_B:
            case HEAVY:
                return RenderLayers.ENEMIES_BIG;
            case FLYING:
                return RenderLayers.ENEMIES_AIR;
            default:
                return RenderLayers.ENEMIES_SMALL;
        }
    }

    /**
     * Public shadow size factor per visual type: FAST types 0.7, HEAVY0 1.15, bosses 1.5 and the
     * other listed types 1. An unlisted type throws IllegalStateException.
     */
    public static float resolveShadowScaling(EnemyVisualType type) {
        switch (type) {
            case MEAT0: case MEAT1: case MEAT2: case MEAT3: case MEAT4: case MEAT5: case MEAT6: case MEAT7: case MEAT8: case CANNON0:
            case CANNON1: case CANNON2: case HARVEST0: case HARVEST1: case HARVEST2:
                return 1;
            case FAST0: case FAST1: case FAST2: case FAST3: case FAST4:
                return 0.7f;
            case HEAVY0:
                return 1.15f;
            case FLYING0:
                return 1f;
            case BOSS_MEDIUM0: case BOSS_MEDIUM1: case BOSS_MEDIUM2: case BOSS_BIG0: case BOSS_BIG1: case BOSS_BIG2:
                return 1.5f;
            default:
                throw new IllegalStateException("Unknown visual type: " + type);
        }
    }

    /**
     * Radius passed to EnemyComponent, from 1.65 for FAST types up to 2.5 for bosses. An unlisted
     * type throws IllegalStateException.
     */
    private static float resolveCollisionRadius(EnemyVisualType type) {
        switch (type) {
            case MEAT0: case MEAT1: case MEAT2: case MEAT3: case MEAT4: case MEAT5: case MEAT6: case MEAT7: case MEAT8: case CANNON0:
            case CANNON1: case CANNON2: case HARVEST0: case HARVEST1: case HARVEST2:
                return 1.75f;
            case FAST0: case FAST1: case FAST2: case FAST3: case FAST4:
                return 1.65f;
            case HEAVY0: case FLYING0:
                return 1.9f;
            case BOSS_MEDIUM0: case BOSS_MEDIUM1: case BOSS_MEDIUM2: case BOSS_BIG0: case BOSS_BIG1: case BOSS_BIG2:
                return 2.5f;
            default:
                throw new IllegalStateException("Unknown type: " + type);
        }
    }

    /**
     * Position holds the centre of the spawn tile, so for SQUARE2x2 adding half a tile on both
     * axes moves it to that tile's corner, which is the middle of a 2x2 block. For example, a tile
     * size of 8 adds (4, 4). Every other area type keeps the tile centre.
     */
    private static void applyPosOffset(PositionComponent position, EnemyAreaType areaType, float tileSize) {
        switch (areaType) {
            case SQUARE2x2:
                float half = tileSize / 2f;
                position.add(half, half);
                break;
            default:
        }
    }

    /**
     * Returns false for every visual type, so each enemy is created with angle-specific movement
     * off.
     */
    private static boolean hasAngleSpecificMovement(EnemyVisualType visualType) {
        return false;
    }
}
