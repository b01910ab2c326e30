/*
 * Spawns a laser beam as two entities: a thin white beam that carries the LaserBeamComponent data,
 * and a wider tinted glow that follows it. The beam is linked to the target through
 * EntityUtils.bindDeletion, and the glow is linked to the beam the same way. The glow also copies
 * the beam's position, rotation and scale through a SpatialBindComponent. Both entities are added
 * to the engine, but only the beam is returned.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ColorComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.RotationComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.components.LaserBeamComponent;

public class LaserBeamProducer {
    public static Entity create(GameContext ctx, Entity target, float length, float damagePerSecond, float speed) {
        PooledEngine engine = ctx.getEngine();

        Entity beam = engine.createEntity();
        DrawableUtils.initRegion(ctx, beam, "game",  "white");
        // The beam is 0.4 wide and length tall; with the bottom position and pivot origins below,
        // it extends length units from its anchor point and rotates around that point.
        SizeComponent.get(beam).set(0.4f, length);
        PositionOriginComponent.get(beam).setOrigin(Align.bottom);
        PivotOriginComponent.get(beam).setOrigin(Align.bottom);
        // Starts at the world origin with no rotation; nothing in this method moves or turns it.
        PositionComponent.get(beam).set(0f, 0f);
        RotationComponent.get(beam).setRotation(0f);
        RenderLayerComponent.get(beam).setLayer(RenderLayers.LASER_BEAM);

        beam.add(EntityUtils.component(ctx, LaserBeamComponent.class).init(length, damagePerSecond, 0.6f, speed));

        EntityUtils.bindDeletion(ctx, beam, target);

        engine.addEntity(beam);

        // glow
        Entity glow = engine.createEntity();
        DrawableUtils.initRegion(ctx, glow, "game",  "proj-laser-glow");
        // Parsed as an RRGGBBAA hex string, so the last pair gives the glow full alpha.
        ColorComponent.get(glow).setColor(Color.valueOf("FCBEFDff"));
        // Three times the beam's width (1.2 against 0.4) at the same length, with the same bottom
        // origins, so the glow spans the beam on both sides.
        SizeComponent.get(glow).set(1.2f, length);
        PositionOriginComponent.get(glow).setOrigin(Align.bottom);
        PivotOriginComponent.get(glow).setOrigin(Align.bottom);

        // No position or rotation is set on the glow itself; they come from the beam through this
        // binding, scale included.
        glow.add(engine.createComponent(SpatialBindComponent.class).init(beam)
                .setBindPosition(true)
                .setBindRotation(true)
                .setBindScale(true));

        EntityUtils.bindDeletion(ctx, glow, beam);

        RenderLayerComponent.get(glow).setLayer(75);

        engine.addEntity(glow);
        return beam;
    }

}
