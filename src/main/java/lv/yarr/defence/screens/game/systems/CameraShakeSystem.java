/*
 * Shakes the world camera when a CameraShakeEvent arrives. It builds a random, decaying polyline
 * path and moves a hidden entity's position along it through EntityActionSystem. Each update
 * copies that position into cameraDeviation, which is registered with WorldCameraSystem as a
 * camera offset. When the path ends, run() unregisters the offset and removes the entity. A new
 * shake during an active one cancels the old action and continues from the current offset.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;
import com.soldatix.common.path.PolylinePath;

import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.events.CameraShakeEvent;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class CameraShakeSystem extends EntitySystem implements EventHandler<EntityEventParams>, Runnable {
    /**
     * Number of path points after the starting point.
     */
    private static final int SHAKE_POINTS_COUNT = 15;

    private final GameContext ctx;
    /**
     * Created once and reused; it is in the engine only while a shake runs.
     */
    private final Entity shakeEntity;
    /**
     * The same instance is registered with WorldCameraSystem, so it is changed in place and never
     * replaced.
     */
    private final Vector2 cameraDeviation;

    /**
     * Non-null only while a shake runs, so it doubles as the "shaking" flag.
     */
    private PositionComponent shakeEntityPos;

    public CameraShakeSystem(GameContext ctx) {
        cameraDeviation = new Vector2();

        this.ctx = ctx;
        shakeEntity = new Entity();
        shakeEntity.add(EntityUtils.component(ctx, PositionComponent.class).init());
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);

        ctx.getEvents().addHandler(this, CameraShakeEvent.class);
    }

    @Override
    public void update(float deltaTime) {
        if (shakeEntityPos != null) {
            // Copies the animated position into the registered offset each frame.
            shakeEntityPos.get(cameraDeviation);
        }
    }

    @Override
    public void handle(EventInfo info, EntityEventParams eventParams/*ignore this param*/) {
        if (info instanceof CameraShakeEvent) {
            PolylinePath.Builder builder = new PolylinePath.Builder();
            EntityActionSystem actionSystem = ctx.getSystem(EntityActionSystem.class);

            if (shakeEntityPos != null) {
                //Cleanup state of the previous action
                actionSystem.clearActions(shakeEntity);

                // Starting from the current offset keeps the camera from jumping; a new vector
                // keeps this point apart from the live deviation.
                builder.point(new Vector2(cameraDeviation));
            } else {
                shakeEntityPos = PositionComponent.get(shakeEntity);
                getEngine().addEntity(shakeEntity);
                // Reset before registering, so the first frame adds no stale offset.
                cameraDeviation.setZero();
                ctx.getSystem(WorldCameraSystem.class).addPositionDeviation(cameraDeviation);

                builder.point(new Vector2());
            }

            CameraShakeEvent event = (CameraShakeEvent) info;
            Vector2 p = new Vector2(event.getStrength(), 0);
            p.rotate(MathUtils.random() * 360);
            for (int i = 0; i < SHAKE_POINTS_COUNT; i++){
                // The scales multiply: with strength 10, point 0 is 10·14/15 ≈ 9.33 and point 1 ≈
                // 9.33·13/15 ≈ 8.09; the last uses 1 − 15/15 = 0, so the path ends at zero offset.
                p.scl(1f - (float) (i+1) / SHAKE_POINTS_COUNT);
                builder.point(p);

                if (i != SHAKE_POINTS_COUNT - 1) {
                    // Rotating a copy by 120 to 240 degrees leaves the vector already passed to
                    // the builder unchanged and swings the next point roughly to the opposite
                    // side.
                    p = new Vector2(p);
                    p.rotate(120 + MathUtils.random() * 120);
                }
            }

            // The path runs for the event's duration, then run() is invoked as cleanup.
            actionSystem.addAction(shakeEntity, Actions.sequence(
                    ActionsSpatial.moveByPath(builder.build(), event.getDuration()),
                    Actions.run(this)
            ));
        }
    }

    @Override
    public void run() {
        // Cleared first, so the next event takes the fresh-start branch.
        shakeEntityPos = null;
        ctx.getSystem(WorldCameraSystem.class).removePositionDeviation(cameraDeviation);
        getEngine().removeEntity(shakeEntity);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);

        ctx.getEvents().removeHandler(this);
    }

}
