/*
 * Static helpers that change a particle effect's emitters in place (tint colours and emission
 * angles) and spawn a short-lived building explosion entity through the game's Ashley engine.
 */
package com.soldatix.common.graphics;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class ParticleUtils {
    private static final String TAG = "ParticleUtils";

    /**
     * Overwrites only the red, green and blue of every gradient point; the colours array holds
     * three floats per timeline point, so point 1 uses indexes 3 to 5. A missing emitter logs an
     * error and changes nothing.
     */
    public static void setEmitterColor(ParticleEffect effect, String emitterName, Color color) {
        ParticleEmitter emitter = effect.findEmitter(emitterName);
        if (emitter == null) {
            Gdx.app.error(TAG, "Can't find emitter: " + emitterName + " for " + effect);
            return;
        }
        ParticleEmitter.GradientColorValue tint = emitter.getTint();
        for (int i = 0; i < tint.getTimeline().length; i++) {
            float[] colors = tint.getColors();
            colors[i * 3 + 0] = color.r;
            colors[i * 3 + 1] = color.g;
            colors[i * 3 + 2] = color.b;
        }
    }

    /**
     * Adds to the current angle ranges, so two calls with 30 give 60 in total; the rotation ranges
     * are left untouched.
     */
    public static void rotateEffect(ParticleEffect effect, float angleDeg) {
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter emitter = emitters.get(i);
            ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
            angle.setLow(angle.getLowMin() + angleDeg, angle.getLowMax() + angleDeg);
            angle.setHigh(angle.getHighMin() + angleDeg, angle.getHighMax() + angleDeg);
        }
    }

    /**
     * Creates the effect entity, places it on the target, schedules its own removal and only then
     * adds it to the engine.
     */
    public static void playBuildingExplosionEffect(GameContext context, Entity target) {
        Engine engine = context.getEngine();

        Entity entity = engine.createEntity();
        DrawableUtils.initParticles(context, entity, "building-explosion0");

        RenderLayerComponent.get(entity).setLayer(1000);

        PositionComponent targetPos = PositionComponent.get(target);
        SizeComponent targetSize = SizeComponent.get(target);
        // Centred vertically on the target: a target at y 10 with height 40 puts the effect at y
        // 30.
        PositionComponent.get(entity).set(targetPos.getX(), targetPos.getY() + targetSize.getHeight() / 2);

        // The entity is removed one second later, whatever the length of the effect.
        engine.getSystem(EntityActionSystem.class).addAction(entity, Actions.delay(1f, Actions.removeEntity(engine)));

        engine.addEntity(entity);
    }
}
