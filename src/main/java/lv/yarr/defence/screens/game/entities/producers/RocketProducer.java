/*
 * Spawns a rocket projectile at a given point and rotation, with its damage and target stored in a
 * RocketComponent, plus a particle-jet entity that follows it. The jet copies the rocket's
 * position and rotation through a SpatialBindComponent and is bound for deletion to the rocket
 * through a BoundDeletionComponent. Only the jet is added to the engine here; the rocket is
 * returned to the caller without being added.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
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
import lv.yarr.defence.screens.game.entities.components.RocketComponent;

public class RocketProducer {
    public static Entity create(GameContext ctx, float x, float y, float rotation, float dmg, Entity target) {
        PooledEngine engine = ctx.getEngine();
        Entity rocket = engine.createEntity();
        DrawableUtils.initRegion(ctx, rocket, "game",  "proj-rocket1");
        // Origin Align.center here, while the jet uses Align.bottom, like the laser parts.
        PositionOriginComponent.get(rocket).setOrigin(Align.center);
        PivotOriginComponent.get(rocket).setOrigin(Align.center);
        PositionComponent.get(rocket).set(x, y);
        RotationComponent.get(rocket).setRotation(rotation);
        RenderLayerComponent.get(rocket).setLayer(RenderLayers.BULLETS);

        // The target entity and damage given to create are stored together on the rocket.
        rocket.add(EntityUtils.component(ctx, RocketComponent.class).init(target, dmg));

        Entity rocketJet = engine.createEntity();
        DrawableUtils.initParticles(ctx, rocketJet, "rocket-jet0");
        // Position and rotation are bound but scale is not, unlike the laser glow, so the jet
        // keeps its own scale.
        rocketJet.add(engine.createComponent(SpatialBindComponent.class)
                .init(rocket)
                .setBindPosition(true)
                .setBindRotation(true));
        // Bound for deletion to the rocket directly through the component, not through
        // EntityUtils.bindDeletion as the laser parts are.
        rocketJet.add(engine.createComponent(BoundDeletionComponent.class).init(rocket));
        PositionOriginComponent.get(rocketJet).setOrigin(Align.bottom);
        PivotOriginComponent.get(rocketJet).setOrigin(Align.bottom);
        // A literal layer number instead of a RenderLayers constant, as the laser glow's layer 75
        // also is.
        RenderLayerComponent.get(rocketJet).setLayer(119);
        ParticleEffectComponent.get(rocketJet).setStartImmediately(true);
        engine.addEntity(rocketJet);
        return rocket;
    }

}
