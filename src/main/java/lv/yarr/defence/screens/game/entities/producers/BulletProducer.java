/*
 * Creates a bullet entity for a given type. The bullet is a centred sprite rotated to its flight
 * angle, and a BulletComponent stores a velocity vector built from speed and angle. Without an
 * owner, NORMAL and FREEZE bullets get a new particle-tail entity that follows the bullet and is
 * deleted with it, while COLLATERAL gets no tail. With an owner, that existing entity is moved
 * onto the new bullet and becomes its tail. A new tail entity is added to the engine here, but the
 * bullet itself is only returned.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.BoundDeletionComponent;
import lv.yarr.defence.screens.game.components.ParticleEffectComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.components.BulletComponent;
import lv.yarr.defence.screens.game.entities.components.BulletType;

public class BulletProducer {

    /**
     * This is a shared scratch vector; its components are copied into BulletComponent at once, so
     * no reference to it is kept between calls.
     */
    private static final Vector2 tmpVec2 = new Vector2();

    public static Entity create(GameContext ctx, float x, float y, float speed, float angleDeg, float range, float power, BulletType type, Entity owner) {
        PooledEngine engine = ctx.getEngine();
        Entity bulletEntity = engine.createEntity();

        DrawableUtils.initRegion(ctx, bulletEntity, "game", getRegionName(type));
        PositionOriginComponent.get(bulletEntity).setOrigin(Align.center);
        PivotOriginComponent.get(bulletEntity).setOrigin(Align.center);
        PositionComponent.get(bulletEntity).set(x, y);
        // The sprite rotation is the flight angle plus 90 degrees; for example, angle 0 gives
        // rotation 90.
        RotationComponent.get(bulletEntity).setRotation(90f + angleDeg);
        RenderLayerComponent.get(bulletEntity).setLayer(RenderLayers.BULLETS);

        // Rotates (speed, 0) by the angle in degrees: speed 10 at 0 degrees gives velocity (10,
        // 0), and at 90 degrees about (0, 10).
        tmpVec2.set(speed, 0f).rotate(angleDeg);

        BulletComponent bulletComp = EntityUtils.component(ctx, BulletComponent.class).init(type, tmpVec2.x, tmpVec2.y, power, range);
        bulletEntity.add(bulletComp);

        Entity tailEntity;
        // A tail is created here only for NORMAL and FREEZE, so a COLLATERAL bullet leaves
        // tailEntity null.
        if (owner == null) {
            tailEntity = null;
            if (type == BulletType.NORMAL) {
                tailEntity = engine.createEntity();
                DrawableUtils.initParticles(ctx, tailEntity, "proj-bullet0-tail");
                // Binding position and deletion to the bullet makes the trail follow it and
                // disappear with it.
                tailEntity.add(engine.createComponent(SpatialBindComponent.class).init(bulletEntity).setBindPosition(true));
                tailEntity.add(engine.createComponent(BoundDeletionComponent.class).init(bulletEntity));
                RenderLayerComponent.get(tailEntity).setLayer(119);
                ParticleEffectComponent.get(tailEntity).setStartImmediately(true);
                engine.addEntity(tailEntity);
            } else if (type == BulletType.FREEZE) {
                tailEntity = engine.createEntity();
                DrawableUtils.initParticles(ctx, tailEntity, "proj-bullet1-tail");
                tailEntity.add(engine.createComponent(SpatialBindComponent.class).init(bulletEntity).setBindPosition(true));
                tailEntity.add(engine.createComponent(BoundDeletionComponent.class).init(bulletEntity));
                RenderLayerComponent.get(tailEntity).setLayer(119);
                ParticleEffectComponent.get(tailEntity).setStartImmediately(true);
                engine.addEntity(tailEntity);
            }
        } else {
            // The owner must already carry BoundDeletionComponent and SpatialBindComponent, or
            // these calls throw. Both are re-parented to the new bullet, so the owner follows it
            // and is deleted with it.
            tailEntity = owner;
            owner.getComponent(BoundDeletionComponent.class).changeParent(owner, bulletEntity);
            owner.getComponent(SpatialBindComponent.class).changeParent(owner, bulletEntity);
        }

        // This is skipped only for a COLLATERAL bullet with no owner, which keeps no tail.
        if (tailEntity != null) {
            bulletComp.setTail(tailEntity);
        }

        return bulletEntity;
    }

    private static String getRegionName(BulletType type) {
        switch (type) {
            case NORMAL:
                return "proj-bullet0";
            case FREEZE:
                return "proj-bullet1";
            case COLLATERAL:
                return "bullet-cannon-collateral";
            default:
                // Any BulletType not listed here fails as soon as a bullet of that type is
                // created.
                throw new IllegalStateException("Unknown bullet type: " + type);
        }
    }

}
