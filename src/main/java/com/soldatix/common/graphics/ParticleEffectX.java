/*
 * Extends the libGDX particle effect so that every emitter it loads or copies is a
 * ParticleEmitterX, which the two newEmitter overrides guarantee and the casts in
 * drawWithAlphaModulation and setRotation depend on. The effect records the scale it has applied
 * so that setScale can pass scaleEffect only the ratio between the new and old values. Rotation
 * and alpha-modulated drawing are forwarded to each emitter. Each emitter keeps the parent's
 * private per-particle active flags, and the rotation and angle ranges it had before its first
 * rotation, so that later rotations are measured from those ranges.
 */
package com.soldatix.common.graphics;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Field;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.io.BufferedReader;
import java.io.IOException;

public class ParticleEffectX extends ParticleEffect {

    /**
     * Total scale applied relative to the loaded values; it starts at 1, so a first setScale(2)
     * multiplies every emitter by 2.
     */
    private float scale = 1;

    public ParticleEffectX() {
        super();
    }

    public ParticleEffectX(ParticleEffect effect) {
        super(effect);
        // Emitters copied by the parent constructor keep their already scaled values, so the
        // source's scale is carried over to match them; a plain ParticleEffect source leaves it at
        // 1.
        if (effect instanceof ParticleEffectX) this.scale = ((ParticleEffectX) effect).scale;
    }

    public void drawWithAlphaModulation(Batch spriteBatch, float alphaModulation) {
        Array<ParticleEmitter> emitters = getEmitters();
        for (int i = 0, n = emitters.size; i < n; i++)
            ((ParticleEmitterX) emitters.get(i)).drawWithAlphaModulation(spriteBatch, alphaModulation);
    }

    public void setScale(float newScale) {
        // Equal values return without scaling; otherwise a move from 2 to 3 calls
        // scaleEffect(1.5).
        if (MathUtils.isEqual(scale, newScale)) return;
        scaleEffect(newScale / scale);
        this.scale = newScale;
    }

    /**
     * Each emitter treats this as an absolute angle rather than adding it to the previous call.
     */
    public void setRotation(float rotation) {
        Array<ParticleEmitter> emitters = this.getEmitters();
        for (int i = 0, n = emitters.size; i < n; i++) {
            ParticleEmitterX emitterX = (ParticleEmitterX) emitters.get(i);
            emitterX.setRotation(rotation);
        }
    }

    public float getScale() {
        return scale;
    }

    public ParticleEffectX cpy() {
        return new ParticleEffectX(this);
    }

    @Override
    protected ParticleEmitter newEmitter(ParticleEmitter emitter) {
        return new ParticleEmitterX(emitter);
    }

    @Override
    protected ParticleEmitter newEmitter(BufferedReader reader) throws IOException {
        return new ParticleEmitterX(reader);
    }

    // Inner Classes
    // ----------------------------------------------

    public static class ParticleEmitterX extends ParticleEmitter {
        /**
         * Same array object as the parent's private flags. It has no initializer, so an assignment
         * made while the parent constructor runs is not overwritten afterwards.
         */
        private boolean[] active;
        /**
         * Both stay null until the first setRotation, which fills them from the ranges current at
         * that moment.
         */
        private ScaledNumericValue originRotation = null;
        private ScaledNumericValue originAngle = null;

        public ParticleEmitterX(ParticleEmitter emitter) {
            super(emitter);
        }

        public ParticleEmitterX(BufferedReader reader) throws IOException {
            super(reader);
        }

        @Override
        public void setMaxParticleCount(int count) {
            super.setMaxParticleCount(count);

            // The parent's "active" array is private, so it is fetched by reflection
            try {
                Field activeField = ClassReflection.getDeclaredField(ParticleEmitter.class, "active");
                activeField.setAccessible(true);
                this.active = (boolean[]) activeField.get(this);
            } catch (ReflectionException e) {
                // Reflection failure is turned into an unchecked exception rather than leaving
                // active null for drawing.
                throw new RuntimeException(e);
            }
        }

        public void setRotation(float rotation) {
            if (originRotation == null) {
                originRotation = new ScaledNumericValue();
                // set copies the range into a separate object, so later edits to getRotation()
                // leave these originals unchanged.
                originRotation.set(getRotation());
            }
            if (originAngle == null) {
                originAngle = new ScaledNumericValue();
                originAngle.set(getAngle());
            }

            // Example: an original low range of 0 to 10 becomes 90 to 100 for rotation 90, and 45
            // to 55 on a later call with 45, not 135 to 145.
            getRotation().setLow(originRotation.getLowMin() + rotation, originRotation.getLowMax() + rotation);
            getRotation().setHigh(originRotation.getHighMin() + rotation, originRotation.getHighMax() + rotation);

            getAngle().setLow(originAngle.getLowMin() + rotation, originAngle.getLowMax() + rotation);
            getAngle().setHigh(originAngle.getHighMin() + rotation, originAngle.getHighMax() + rotation);
        }

        public void drawWithAlphaModulation(Batch spriteBatch, float alphaModulation) {
            final boolean premultipliedAlpha = isPremultipliedAlpha();
            final boolean additive = isAdditive();
            // Premultiplied alpha is checked first, so it wins when the emitter is also additive.
            if (premultipliedAlpha) {
                spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            } else if (additive) {
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            } else {
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }

            Particle[] particles = getParticles();
            boolean[] active = this.active;
            // The particles array has the same length as active, so index i is valid in both; only
            // flagged slots hold live particles.
            for (int i = 0, n = active.length; i < n; i++)
                if (active[i]) particles[i].draw(spriteBatch, alphaModulation);

            // Only restores the default blend when one of the two special modes changed it and
            // this emitter is set to clean up.
            if (cleansUpBlendFunction() && (premultipliedAlpha || additive)) {
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
    }
}
