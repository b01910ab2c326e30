/*
 * Starts particle effects when their entities join the system, if the component asks for an
 * immediate start. Removes an entity once its effect is complete, if the component asks for
 * removal on completion. One pooled node per entity caches the component and its effect when the
 * entity enters the family.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.ashley.PoolableNodeIteratingSystem;
import com.soldatix.common.graphics.ParticleEffectX;

import lv.yarr.defence.screens.game.components.ParticleEffectComponent;

public class ParticleEffectLifecycleSystem extends PoolableNodeIteratingSystem<ParticleEffectLifecycleSystem.Node> {
    private Engine engine;

    public ParticleEffectLifecycleSystem(int priority) {
        super(priority, Family.all(ParticleEffectComponent.class).get(), Node.class);
    }

    @Override
    public void addedToEngine(Engine engine) {
        super.addedToEngine(engine);
        // Kept so that nodes initialized later receive the engine; it is cleared on removal.
        this.engine = engine;
    }

    @Override
    public void removedFromEngine(Engine engine) {
        super.removedFromEngine(engine);
        this.engine = null;
    }

    @Override
    protected void initializeNode(Entity entity, Node node) {
        node.initialize(engine, entity);
    }

    @Override
    protected void processNode(Node node, float deltaTime) {
        // An effect that is not flagged for removal stays in the engine after it finishes.
        if (node.cParticleEffect.isRemoveOnCompletion() && node.effect.isComplete()) {
            getEngine().removeEntity(node.entity);
        }
    }

    static class Node implements Pool.Poolable {
        private ParticleEffectComponent cParticleEffect;
        private ParticleEffectX effect;

        private Engine engine;
        private Entity entity;

        public void initialize(Engine engine, Entity entity) {
            this.engine = engine;
            this.entity = entity;

            cParticleEffect = ParticleEffectComponent.get(entity);

            effect = cParticleEffect.getEffect();
            // The reset and start run as the entity joins the system, so playback begins when the
            // entity is added.
            if (cParticleEffect.isStartImmediately()) {
                effect.reset(false);
                effect.start();
            }
        }

        @Override
        public void reset() {
            // Drops every reference so that a pooled node keeps no removed entity or effect alive.
            engine = null;
            entity = null;
            cParticleEffect = null;
            effect = null;
        }
    }

}
