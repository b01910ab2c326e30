/*
 * Moves each bullet entity every frame by its speed and checks, in order, whether it has left the
 * world horizontally, passed its maximum range, touched a targetable enemy or touched the active
 * enemy spawn. A hit dispatches either an area-damage event or a single-enemy hit event, depending
 * on the bullet type. Every end of a bullet goes through destroyBullet, which marks the node,
 * plays a short shrink-and-fade and then removes the entity, optionally spawning an impact
 * particle effect. The tile size and the spawn controller are fetched when the system is added to
 * the engine. The world stage, enemy controller and action system are fetched only when a
 * StartGameSessionEvent arrives, so update must not run before that event.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.data.DamageType;
import lv.yarr.defence.screens.game.entities.components.BulletComponent;
import lv.yarr.defence.screens.game.entities.components.BulletType;
import lv.yarr.defence.screens.game.entities.controllers.enemy.EnemyController;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.HitEnemyEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.WorldStageSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class BulletController extends PoolableNodeIteratingSystem<BulletController.Node> implements EventHandler<EntityEventParams> {

    private static final String TAG = BulletController.class.getSimpleName();

    /**
     * Matches every entity that has a BulletComponent; each one gets a pooled Node.
     */
    private static final Family family = Family.all(BulletComponent.class).get();

    private final GameContext ctx;

    private WorldStageSystem worldStageSystem;
    private EnemySpawnController enemySpawnController;
    private EnemyController enemyController;
    private EntityActionSystem entityActionSystem;

    private float tileSize;
    /**
     * Refreshed from the world stage width at the start of every update and used as the right edge
     * in checkOutsideBounds.
     */
    private float worldWidth;

    /**
     * Scratch shapes and vector reused on every node so that per-frame collision tests allocate
     * nothing.
     */
    private final Circle tmpCircle0 = new Circle();
    private final Circle tmpCircle1 = new Circle();
    private final Rectangle tmpRect0 = new Rectangle();
    private final Vector2 tmpVec2 = new Vector2();

    public BulletController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Both values are read here, once; the other systems are looked up later in handle.
        tileSize = engine.getSystem(TileLayerRenderSystem.class).getTileSize();
        enemySpawnController = engine.getSystem(EnemySpawnController.class);

        ctx.getEvents().addHandler(this, StartGameSessionEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams entityEventParams) {
        // These lookups fill fields that update and processNode dereference, so bullets can only
        // be processed after a game session has started.
        if (eventInfo instanceof StartGameSessionEvent){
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
    protected void initializeNode(Entity entity, Node node) {
        node.init(entity);
    }

    @Override
    public void update(float deltaTime) {
        worldWidth = worldStageSystem.getStage().getWidth();
        // The mission delta multiplier scales bullet movement, so a multiplier of 2 moves a bullet
        // twice as far per frame.
        super.update(deltaTime * ctx.getSessionData().getMissionDeltaMultiplier());
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        // A destroyed bullet stays in the family while its 0.15 s removal animation plays; this
        // guard stops it moving or hitting again during that time.
        if (node.destroyed) return;

        // Displacement is speed times delta: a speed of (8, 0) with a delta of 0.05 moves the
        // bullet 0.4 to the right.
        tmpVec2.set(node.cBullet.getSpeed()).scl(deltaTime);
        node.cPos.add(tmpVec2.x, tmpVec2.y);

        // Check bounds
        if (checkOutsideBounds(node)) {
            destroyBullet(node, false);
            return;
        }

        // Check max distance
        if (Vector2.dst2(node.cPos.getX(), node.cPos.getY(),
                node.initialPos.x, node.initialPos.y) >= node.maxDst2) {
            // The squared distances are compared so no square root is needed; with a max distance
            // of 10, maxDst2 is 100.
            destroyBullet(node, false);
            return;
        }

        // Collide with enemies
        tmpCircle0.set(node.cPos.getX(), node.cPos.getY(), node.collisionRadius);
        Array<EnemyController.Node> enemyNodes = enemyController.getNodes();
        // Only the first overlapping targetable enemy in list order is hit, and the return ends
        // processing, so one bullet deals at most one hit.
        for (int i = 0, len = enemyNodes.size; i < len; i++) {
            EnemyController.Node enemyNode = enemyNodes.get(i);
            if (enemyNode.getEnemyComponent().isNotTargetable()) continue;

            PositionComponent enemyPos = enemyNode.getPos();
            tmpCircle1.set(enemyPos.getX(), enemyPos.getY(), enemyNode.getCollisionRadius());
            if (Intersector.overlaps(tmpCircle0, tmpCircle1)) {
                processHit(enemyNode.getEntity(), node);
                return;
            }
        }

        // Collide with spawn point
        if (enemySpawnController.isSpawnActive() && !enemySpawnController.isActiveSpawnInDeathState()) {
            PositionComponent spawnPosition = enemySpawnController.getPositionComponent();
            // The spawn hit box is a square two tiles wide centred on the spawn position; with a
            // tile size of 1 at (5, 3), it spans x 4–6 and y 2–4.
            tmpRect0.set(spawnPosition.getX() - tileSize, spawnPosition.getY() - tileSize, tileSize * 2f, tileSize * 2f);
            if (Intersector.overlaps(tmpCircle0, tmpRect0)) {
                // No return is needed after this, because it is the last step and destroyBullet
                // has already set the destroyed flag.
                processHit(enemySpawnController.getActiveSpawn(), node);
            }
        }
    }

    private void processHit(Entity enemy, Node node) {
        // A FREEZE bullet damages an area of radius freezeRange around the bullet's position
        // instead of the enemy it touched, so the enemy argument is not used on this path.
        if (node.cBullet.getType() == BulletType.FREEZE) {
            AreaDamageEvent.dispatch(ctx.getEvents(),
                    node.cPos.getX(), node.cPos.getY(), node.cBullet.getFreezeRange(),
                    node.cBullet.getDmg(), false, DamageType.COMMON, node.cBullet.getFreezeRate(), node.cBullet.getFreezeDuration());
        } else {
            HitEnemyEvent.dispatch(ctx.getEvents(), enemy,
                    node.cBullet.getDmg(), true, DamageType.COMMON, node.cBullet.getFreezeRate(), node.cBullet.getFreezeDuration());
        }

        destroyBullet(node, true);
    }

    private void destroyBullet(Node node, boolean showEffect) {
        // The flag is set first so that processNode skips this node on later frames, before the
        // entity is actually removed.
        node.destroyed = true;
        // Any earlier actions on the bullet are cleared so that they cannot run alongside the
        // removal sequence.
        entityActionSystem.clearActions(node.entity);
        // Scale and fade run together for 0.15 s, and only then is the entity removed from the
        // engine.
        entityActionSystem.addAction(node.entity, Actions.sequence(
                Actions.parallel(
                        ActionsSpatial.scaleTo(0f, 0f, 0.15f, Interpolation.sine),
                        ActionsDrawable.fadeOut(0.15f, Interpolation.pow2Out)),
                Actions.removeEntity(getEngine())));

        if (showEffect) {
            // The impact effect is chosen by bullet type; out-of-range and out-of-bounds removals
            // pass false and show no effect.
            String effectName = (node.cBullet.getType() == BulletType.FREEZE)
                    ? "proj-impact-freeze" : "proj-bullet-universal-hit";
            Engine engine = getEngine();
            Entity entity = engine.createEntity();
            DrawableUtils.initParticles(ctx, entity, effectName);
            RenderLayerComponent.get(entity).setLayer(RenderLayers.TOP_EFFECTS);
            PositionComponent.get(entity).set(node.cPos);
            // The effect entity removes itself once the particles finish, so nothing here keeps
            // track of it.
            ParticleEffectComponent.get(entity).setRemoveOnCompletion(true);
            engine.addEntity(entity);
        }
    }

    private boolean checkOutsideBounds(Node node) {
        // Only x is checked: a bullet left of 0 or right of the stage width is removed, and there
        // is no vertical bound here.
        return (node.cPos.getX() < 0) || (node.cPos.getX() > worldWidth);
    }

    /**
     * Pooled per-entity view that caches the bullet's components and values derived once when it
     * is added.
     */
    static class Node implements Pool.Poolable {

        private Entity entity;

        private BulletComponent cBullet;
        private PositionComponent cPos;
        private SizeComponent cSize;

        private final Vector2 initialPos = new Vector2();
        private float maxDst2;
        private float collisionRadius;
        /**
         * Reset to false in init, because pooled nodes are reused for new bullets.
         */
        private boolean destroyed;

        public void init(Entity entity) {
            destroyed = false;
            this.entity = entity;
            this.cBullet = BulletComponent.get(entity);
            this.cPos = PositionComponent.get(entity);
            this.cSize = SizeComponent.get(entity);
            // The collision circle's radius is half the larger side, so a size of 0.4 by 0.6 gives
            // a radius of 0.3.
            collisionRadius = Math.max(cSize.getWidth(), cSize.getHeight()) / 2f;
            maxDst2 = cBullet.getMaxDist() * cBullet.getMaxDist();
            // The start point is captured when the node is created, so range is measured from
            // where the bullet was when it joined the engine.
            initialPos.set(cPos.getX(), cPos.getY());
        }

        @Override
        public void reset() {
            // Component references are dropped when the node returns to the pool; the cached
            // numbers are overwritten by the next init.
            entity = null;
            cBullet = null;
            cPos = null;
            cSize = null;
        }
    }

}
