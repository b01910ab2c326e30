package com.soldatix.common.scene2d;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.soldatix.common.graphics.ParticleEffectX;

/**
 * Plays a {@link ParticleEffectX} at the actor's position. The effect is updated in
 * {@link #act(float)} and drawn in {@link #draw(Batch, float)}; starting, resetting, scaling and
 * rotating are done on the effect itself ({@link #getEffect()}).
 * <p>
 * The actor has no size of its own; its position (bottom-left corner) is the emitters' position.
 * Its color alpha and the parent alpha fade the particles.
 */
public class ParticleEffectActor extends Actor {
    private final ParticleEffectX effect;
    private float deltaMultiplier = 1f;

    public ParticleEffectActor(ParticleEffectX effect) {
        if (effect == null) throw new IllegalArgumentException("effect cannot be null");
        this.effect = effect;
        effect.setPosition(getX(), getY());
    }

    public ParticleEffectX getEffect() {
        return effect;
    }

    public float getDeltaMultiplier() {
        return deltaMultiplier;
    }

    /**
     * Factor applied to the delta the effect is updated with. For example, 2 plays the effect at
     * double speed and 0.5 at half speed. The actor's own actions still get the plain delta.
     */
    public void setDeltaMultiplier(float deltaMultiplier) {
        this.deltaMultiplier = deltaMultiplier;
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // Moving the emitters right away makes particles emitted on the next update start from
        // the new place. Particles already alive stay where they are unless an emitter is attached.
        effect.setPosition(getX(), getY());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        effect.update(delta * deltaMultiplier);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.drawWithAlphaModulation(batch, parentAlpha * getColor().a);
    }
}
