/*
 * Steers every rocket entity toward its target enemy or enemy spawn point and detonates it on
 * contact. Each frame processNode ages the rocket, eases its speed and turn rate up from minimum
 * to maximum, turns and moves it, then checks for overlap with the target's circle or the spawn's
 * square. When a spawn stops being valid or the targeted enemy dies, the rocket searches near the
 * old target for a new one and is destroyed if none is found. The scratch shapes and vector are
 * shared by all methods. entityActionSystem is only fetched on StartGameSessionEvent, and
 * destroyRocket needs it.
 */
package lv.yarr.defence.screens.game.entities.controllers;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.MathUtilsExt;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.data.DamageType;
import lv.yarr.defence.screens.game.entities.EnemySearchUtil;
import lv.yarr.defence.screens.game.entities.components.EnemyComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.entities.components.RocketComponent;
import lv.yarr.defence.screens.game.entities.events.AreaDamageEvent;
import lv.yarr.defence.screens.game.entities.events.EnemyDeathEvent;
import lv.yarr.defence.screens.game.events.StartGameSessionEvent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class RocketController extends PoolableNodeIteratingSystem<RocketController.Node> implements EventHandler<EntityEventParams> {

    private static final String TAG = RocketController.class.getSimpleName();

    private static final Family family = Family.all(RocketComponent.class).get();

    /**
     * Extra range passed to EnemySearchUtil when a new target is searched for around the old
     * target's position.
     */
    private static final float EXTRA_SEARCH_RANGE = 15f;

    /**
     * Lifetime at which speed and turn rate reach their maximum; at lifetime 0.85, t is 0.5, eased
     * to 0.25, giving velocity 13 + 0.25 * 17 = 17.25.
     */
    private static final float TIME_TO_MAX_STATS = 1.7f;

    private static final float MIN_VELOCITY = 13f;
    private static final float MAX_VELOCITY = 30f;
    /**
     * Degrees per second, since the heading comes from Vector2.angle, which works in degrees.
     */
    private static final float MIN_ROTATION_VELOCITY = 35;
    private static final float MAX_ROTATION_VELOCITY = 360;

    private final GameContext ctx;

    private EnemySpawnController enemySpawnController;
    private EntityActionSystem entityActionSystem;

    /**
     * Scratch objects reused every frame to avoid allocation; tmpVec2 is overwritten by
     * processNode, explode and destroyRocket in turn.
     */
    private final Circle tmpCircle0 = new Circle();
    private final Circle tmpCircle1 = new Circle();
    private final Rectangle tmpRect0 = new Rectangle();
    private final Vector2 tmpVec2 = new Vector2();

    /**
     * Half the side of the square hit area around a spawn point.
     */
    private float tileSize;

    public RocketController(GameContext ctx) {
        super(family, Node.class);
        this.ctx = ctx;
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // TileLayerRenderSystem must already be in the engine, or this line fails.
        tileSize = engine.getSystem(TileLayerRenderSystem.class).getTileSize();
        enemySpawnController = engine.getSystem(EnemySpawnController.class);

        ctx.getEvents().addHandler(this, StartGameSessionEvent.class, EnemyDeathEvent.class);
    }

    @Override
    public void handle(EventInfo eventInfo, EntityEventParams params) {
        if (eventInfo instanceof EnemyDeathEvent) {
            EnemyDeathEvent event = (EnemyDeathEvent) eventInfo;
            onEnemyDeath(event.getEnemy());
        } else if (eventInfo instanceof StartGameSessionEvent) {
            // Fetched here rather than in addedToEngine; destroyRocket uses it, so this event must
            // arrive before any rocket is destroyed.
            entityActionSystem = getEngine().getSystem(EntityActionSystem.class);
        }
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
    }

    @Override
    protected void initializeNode(Entity entity, RocketController.Node node) {
        node.init(entity);
    }

    @Override
    public void update(float deltaTime) {
        // All rocket timing is scaled by the mission multiplier; at multiplier 2 a rocket ages and
        // travels twice as fast per frame.
        super.update(deltaTime * ctx.getSessionData().getMissionDeltaMultiplier());
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        // Destroyed rockets stay in the node list during their 0.15 s removal animation and must
        // not move or explode again.
        if (node.destroyed) return;
        Entity target = node.cRocket.getTarget();

        if (EnemySpawnComponent.mapper.has(target)) {
            // Firing projectile on spawn, not on a specific enemy

            // In case this spawn is not active or not in death state anymore, let's find a new target.
            if (!enemySpawnController.isSpawnActive() || !enemySpawnController.isActiveSpawnInDeathState()) {
                // The search is centred on the old spawn's position.
                target = findAndSetTarget(node, node.cRocket.getTarget());
                if (target == null) {
                    destroyRocket(node);
                    return;
                }
            }
        }

        PositionComponent cPosTarget = PositionComponent.get(target);
        // A target without a position cannot be steered to, so the rocket is destroyed.
        if (cPosTarget == null) {
            destroyRocket(node);
            return;
        }

        // Lifetime is advanced before the easing so the first frame already counts.
        node.cRocket.changeLifeTime(deltaTime);

        float t = node.cRocket.getLifeTime() / TIME_TO_MAX_STATS;
        t = Interpolation.pow2In.apply(t);
        // The clamp comes after pow2In because inputs above 1 would push speed past MAX_VELOCITY.
        t = Math.min(t, 1f);

        float maxRotationVelocity = MathUtils.lerp(MIN_ROTATION_VELOCITY, MAX_ROTATION_VELOCITY, t);
        float velocity = MathUtils.lerp(MIN_VELOCITY, MAX_VELOCITY, t);

        //region Move to target
        // Turn towards the target, limited by the current rotation velocity.
        float targetAngle = tmpVec2.set(cPosTarget.getX(), cPosTarget.getY())
                .sub(node.cPos.getX(), node.cPos.getY())
                .angle();
        // At lifetime 0 and 1/60 s frames the rocket may turn only about 0.58 degrees per frame.
        float maxDelta = maxRotationVelocity * deltaTime;
        float deltaAngle = MathUtilsExt.normalizeAngleDiffOnce(targetAngle - node.cRotation.getRotation());
        // Caps the turn at maxDelta and keeps its sign, so a large heading error is closed over
        // several frames.
        if (Math.abs(deltaAngle) >= maxDelta) {
            deltaAngle = Math.signum(deltaAngle) * maxDelta;
        }
        float newAngle = MathUtilsExt.normalizeAngleOnce(node.cRotation.getRotation() + deltaAngle);

        // Moves velocity * deltaTime along the new heading; the collision test below uses this
        // updated position.
        tmpVec2.setLength(velocity * deltaTime)
                .setAngle(newAngle);
        node.cPos.add(tmpVec2.x, tmpVec2.y);
        node.cRotation.setRotation(newAngle);


        // Rocket hit circle, radius taken from Node.collisionRadius.
        tmpCircle0.set(node.cPos.getX(), node.cPos.getY(), node.collisionRadius);
        //endregion

        if (EnemyComponent.mapper.has(target)) {
            // Firing on a specific target entity. Try to explode on collision.
            tmpCircle1.set(cPosTarget.getX(), cPosTarget.getY(), EnemyComponent.get(target).getCollisionRadius());

            // On hit, the target is cleared first; explode runs before destroyRocket because both
            // compute the nose position in tmpVec2.
            if (Intersector.overlaps(tmpCircle0, tmpCircle1)) {
                node.cRocket.setTarget(null);
                explode(node);
                destroyRocket(node);
            }

        } else if (EnemySpawnComponent.mapper.has(target)) {
            // Firing on a spawn point, not on a specific entity target.
            tmpRect0.set(cPosTarget.getX() - tileSize, cPosTarget.getY() - tileSize, tileSize * 2, tileSize * 2);
            // Spawn hit area is a 2 * tileSize square centred on the spawn position.
            if (Intersector.overlaps(tmpCircle0, tmpRect0)) {
                node.cRocket.setTarget(null);
                explode(node);
                destroyRocket(node);
            }

        } else {
            // Target is neither enemy nor spawn, so it is logged and the rocket removed.
            Gdx.app.error(TAG, "Strange target: " + target);
            destroyRocket(node);
            return;
        }
    }

    /**
     * Deals HEAVY area damage at the rocket's nose with the rocket's own damage and radius.
     */
    private void explode(Node node) {
        evalNosePose(tmpVec2, node);

        AreaDamageEvent.dispatch(ctx.getEvents(),
                tmpVec2.x, tmpVec2.y,
                node.cRocket.getDamageRadius(),
                node.cRocket.getDamage(),
                true, DamageType.HEAVY);
    }

    /**
     * Retargets every live rocket aimed at the dead enemy; the search uses the dead enemy's
     * position, so it must still have a PositionComponent here.
     */
    private void onEnemyDeath(Entity enemy) {
        for (int i = 0; i < nodes.size; i++) {
            Node node = nodes.get(i);

            if (node.destroyed) continue;
            if (node.cRocket.getTarget() != enemy) continue;

            Entity newTarget = findAndSetTarget(node, node.cRocket.getTarget());
            if (newTarget == null) {
                // Target not found. Deactivating rocket.
                destroyRocket(node);
            }
        }
    }

    /**
     * oldTarget's position is read without a null check; the result, possibly null, is stored as
     * the rocket's target and returned.
     */
    private Entity findAndSetTarget(Node node, Entity oldTarget) {
        PositionComponent cPosTarget = PositionComponent.get(oldTarget);
        Entity newTarget = EnemySearchUtil.findNearestTarget(
                ctx, cPosTarget.getX(), cPosTarget.getY(), EXTRA_SEARCH_RANGE);
        node.cRocket.setTarget(newTarget);
        return newTarget;
    }

    private void destroyRocket(Node node) {
        // Makes processNode and onEnemyDeath skip this node from now on.
        node.destroyed = true;

        // Clear rocket's target.
        node.cRocket.setTarget(null);

        // Play destroying animation for the projectile.
        entityActionSystem.clearActions(node.entity);
        // Shrinks and fades the rocket over 0.15 s, then removes its entity.
        entityActionSystem.addAction(node.entity, Actions.sequence(
                Actions.parallel(
                        ActionsSpatial.scaleTo(0, 0, 0.15f, Interpolation.sine),
                        ActionsDrawable.fadeOut(0.15f, Interpolation.pow2Out)
                ),
                Actions.removeEntity(getEngine())
        ));

        // Spawn impact effects
        // Reusing tmpVec2 to store the projectile nose position (calculated by evalNosePose)
        Vector2 fxPose = this.tmpVec2;
        // Both effects are placed at the nose.
        evalNosePose(fxPose, node);
        {
            Engine engine = getEngine();
            Entity fx = engine.createEntity();
            // The next lines get RenderLayerComponent and PositionComponent without checks,
            // relying on this call to add them.
            DrawableUtils.initParticles(ctx, fx, "proj-bullet-universal-hit");

            RenderLayerComponent.get(fx).setLayer(RenderLayers.TOP_EFFECTS);
            PositionComponent.get(fx).set(fxPose);

            // Each effect entity is removed after 1 s.
            entityActionSystem.addAction(fx, Actions.delay(1f, Actions.removeEntity(engine)));

            engine.addEntity(fx);
        }
        {
            Engine engine = getEngine();
            Entity fx = engine.createEntity();
            DrawableUtils.initParticles(ctx, fx, "proj-impact-rocket");

            RenderLayerComponent.get(fx).setLayer(RenderLayers.TOP_EFFECTS);
            PositionComponent.get(fx).set(fxPose);

            entityActionSystem.addAction(fx, Actions.delay(1f, Actions.removeEntity(engine)));

            engine.addEntity(fx);
        }
    }

    /**
     * Nose is half the width ahead along the heading: width 4, rotation 90 and position (10, 5)
     * give (10, 7).
     */
    private void evalNosePose(Vector2 out, Node node) {
        out.set(node.cSize.getWidth() / 2f, 0)
                .setAngle(node.cRotation.getRotation())
                .add(node.cPos.getX(), node.cPos.getY());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Node class
    ///////////////////////////////////////////////////////////////////////////

    static class Node implements Pool.Poolable {
        private Entity entity;
        private RocketComponent cRocket;
        private PositionComponent cPos;
        private RotationComponent cRotation;
        private SizeComponent cSize;

        private float collisionRadius;

        private final Vector2 initialPos = new Vector2();
        /**
         * Set by destroyRocket and cleared again in init.
         */
        private boolean destroyed;

        public void init(Entity entity) {
            destroyed = false;

            this.entity = entity;
            this.cRocket = RocketComponent.get(entity);
            this.cPos = PositionComponent.get(entity);
            this.cRotation = RotationComponent.get(entity);
            this.cSize = SizeComponent.get(entity);

            // Uses the larger side, so a 6 by 4 rocket gets radius 3.
            this.collisionRadius = Math.max(cSize.getWidth(), cSize.getHeight()) / 2f;

            initialPos.set(cPos.getX(), cPos.getY());
        }

        /**
         * destroyed and collisionRadius are not reset here; init overwrites them.
         */
        @Override
        public void reset() {
            entity = null;
            cRocket = null;
            cPos = null;
            cRotation = null;
            cSize = null;
        }
    }
}
