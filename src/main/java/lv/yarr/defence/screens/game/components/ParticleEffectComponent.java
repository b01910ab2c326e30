/*
 * Pooled component linking an entity to a particle effect actor, plus two flags: whether to start
 * immediately and whether to remove on completion. init sets only the actor, so the flags keep
 * their defaults, true and false, unless the chained setters change them. The component only
 * stores these flags and never reads them itself.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.graphics.ParticleEffectX;
import com.soldatix.common.scene2d.ParticleEffectActor;

public class ParticleEffectComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<ParticleEffectComponent> mapper = ComponentMapper.getFor(ParticleEffectComponent.class);

    public static ParticleEffectComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private ParticleEffectActor particleEffectActor = null;
    private boolean startImmediately = true;
    private boolean removeOnCompletion = false;

    public ParticleEffectComponent() {
    }

    public ParticleEffectComponent init(ParticleEffectActor particleEffectActor) {
        this.particleEffectActor = particleEffectActor;
        return this;
    }

    @Override
    public void reset() {
        // The flags return to their defaults as well, since init does not touch them and a reused
        // instance would otherwise inherit the previous entity's settings.
        particleEffectActor = null;
        startImmediately = true;
        removeOnCompletion = false;
    }

    public ParticleEffectActor getActor() {
        return particleEffectActor;
    }

    /**
     * Delegates to the actor, so it throws NullPointerException when called before init or after
     * reset.
     */
    public ParticleEffectX getEffect() {
        return particleEffectActor.getEffect();
    }

    public boolean isStartImmediately() {
        return startImmediately;
    }

    public ParticleEffectComponent setStartImmediately(boolean startImmediately) {
        this.startImmediately = startImmediately;
        return this;
    }

    public boolean isRemoveOnCompletion() {
        return removeOnCompletion;
    }

    public ParticleEffectComponent setRemoveOnCompletion(boolean removeOnCompletion) {
        this.removeOnCompletion = removeOnCompletion;
        return this;
    }
}
