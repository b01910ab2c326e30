/*
 * Applies continuous laser damage to enemies and to the active enemy spawn. Each frame, for every
 * entity with a laser beam component, it builds a segment from the entity's position with the
 * beam's range as its length, pointing along the rotation plus 90 degrees. It then dispatches a
 * hit event to every targetable enemy whose circle the segment crosses, with damage scaled by
 * frame time and the mission speed multiplier. Tile size and the spawn controller are looked up
 * when the system is added, but the enemy controller is looked up only on session start.
 * Processing therefore needs a started session.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventParams;

import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.data.DamageType;
import lv.yarr.defence.screens.game.entities.components.LaserBeamComponent;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.HitEnemyEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;

public class LaserBeamController extends PoolableNodeIteratingSystem<LaserBeamController.Node> implements EventHandler {
    private static final String TAG = LaserBeamController.class.getSimpleName();

    private static final Family family = Family.all(
            LaserBeamComponent.class
    ).get();

    private final GameContext ctx;
    private EnemyController enemyController;
    private WorldStageSystem worldStageSystem;
    private EntityActionSystem entityActionSystem;
    /**
     * Read from the tile renderer when the system is added; it sizes the box used to hit the enemy
     * spawn.
     */
    private float tileSize;

    private EnemySpawnController enemySpawnController;
    private final Rectangle tmpRect0 = new Rectangle();

    /**
     * These scratch vectors are reused on every frame. tmpVec0 holds the beam start, tmpVec1 the
     * end and tmpVec2 the enemy position, so none of them can be borrowed for anything else while
     * a node is being processed.
     */
    private final Vector2 tmpVec0 = new Vector2();
    private final Vector2 tmpVec1 = new Vector2();
    private final Vector2 tmpVec2 = new Vector2();

    public LaserBeamController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        tileSize = engine.getSystem(TileLayerRenderSystem.class).getTileSize();
        enemySpawnController = engine.getSystem(EnemySpawnController.class);

        ctx.getEvents().addHandler(this, StartGameSessionEvent.class);
    }

    @Override
    public void handle(EventInfo info, EventParams params) {
        if (info instanceof StartGameSessionEvent) {
            // processNode reads enemyController without a null check, so it depends on this lookup
            // having run on a StartGameSessionEvent first.
            worldStageSystem = getEngine().getSystem(WorldStageSystem.class);
            enemyController = getEngine().getSystem(EnemyController.class);
            entityActionSystem = getEngine().getSystem(EntityActionSystem.class);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        ctx.getEvents().removeHandler(this);
    }

    @Override
    protected void initializeNode(Entity entity, LaserBeamController.Node node) {
        node.init(entity);
    }

    @Override
    protected void processNode(LaserBeamController.Node node, float dt) {
        // Damage is the beam's per-second damage times the scaled frame time. With dps 10, dt
        // 0.016 and multiplier 2, each hit deals 0.32 this frame.
        final float missionDelta = dt * ctx.getSessionData().getMissionDeltaMultiplier();
        float damage = node.cLaser.getDps() * missionDelta;

        // Evaluate laser start and end points
        Vector2 laserStart = node.cPos.get(tmpVec0);
        // Setting the vector to (range, 0) and then setting its angle keeps the length at range
        // but points it along rotation + 90 degrees. Rotation 0 points along +y, so range 100 from
        // (10, 10) ends at (10, 110).
        Vector2 laserEnd = tmpVec1
                .set(node.cLaser.getRange(), 0)
                .setAngle(node.cRotation.getRotation() + 90)
                .add(laserStart);

        // Update enemies
        Array<EnemyController.Node> enemyNodes = enemyController.getNodes();
        for (int i = 0; i < enemyNodes.size; i++) {
            EnemyController.Node enemyNode = enemyNodes.get(i);
            // Untargetable enemies are skipped entirely and take no damage, even when the beam
            // crosses them.
            if (enemyNode.getEnemyComponent().isNotTargetable()) continue;

            Vector2 enemyPos = enemyNode.getPos().get(tmpVec2);

            // Evaluate collisions
            float r = enemyNode.getCollisionRadius() + node.cLaser.getCollisionRadius();
            // intersectSegmentCircle takes a squared radius, hence r * r. The radii are summed so
            // that a beam grazing the enemy's edge counts. Enemy 8 plus beam 2 gives r = 10, which
            // is passed as 100.
            if (Intersector.intersectSegmentCircle(laserStart, laserEnd, enemyPos, r * r)) {
                // The loop does not break on a hit, so the beam damages every enemy along its
                // whole length in the same frame.
                HitEnemyEvent.dispatch(ctx.getEvents(), enemyNode.getEntity(), damage, false, DamageType.COMMON);
            }
        }

        // Update enemy spawn if it's active
        if (enemySpawnController.isSpawnActive() && !enemySpawnController.isActiveSpawnInDeathState()) {
            PositionComponent spawnPosition = enemySpawnController.getPositionComponent();
            // The box starts one tile left of and below the spawn, is 2 * (tileSize + beam radius)
            // wide and as high. With tile 32, radius 2 and spawn (100, 200) it is x 68, y
            // 168, w 68, h 68.
            float boxSide = (tileSize + node.cLaser.getCollisionRadius()) * 2;
            tmpRect0.set(spawnPosition.getX() - tileSize, spawnPosition.getY() - tileSize, boxSide, boxSide);
            if (Intersector.intersectSegmentRectangle(laserStart, laserEnd, tmpRect0)) {
                // The hit goes to the active spawn entity and uses the same per-frame damage as
                // the enemy hits.
                HitEnemyEvent.dispatch(ctx.getEvents(), enemySpawnController.getActiveSpawn(), damage, false, DamageType.COMMON);
            }
        }
    }

    /**
     * Caches an entity and its position, rotation and laser components so that each frame avoids
     * component lookups. reset drops the references when the pool reclaims the node.
     */
    static class Node implements Pool.Poolable {
        private Entity entity;
        private PositionComponent cPos;
        private RotationComponent cRotation;
        private LaserBeamComponent cLaser;

        public void init(Entity entity) {
            this.entity = entity;
            this.cPos = PositionComponent.get(entity);
            this.cRotation = RotationComponent.get(entity);
            this.cLaser = LaserBeamComponent.get(entity);
        }

        @Override
        public void reset() {
            this.entity = null;
            this.cPos = null;
            this.cRotation = null;
            this.cLaser = null;
        }
    }
}
