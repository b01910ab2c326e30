/*
 * Tracks one projectile: the entity it aims at, the damage it deals, a fixed damage radius and the
 * time it has existed. init sets target and damage and zeroes lifeTime. changeLifeTime then adds
 * signed deltas to that timer.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class RocketComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<RocketComponent> mapper = ComponentMapper.getFor(RocketComponent.class);

    public static RocketComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    /**
     * Final and set here, so neither init nor reset changes it, and every instance reports 3 from
     * getDamageRadius.
     */
    private final float damageRadius = 3f;

    private Entity target;
    private float lifeTime;
    private float damage;

    public RocketComponent() {}

    public RocketComponent init(Entity target, float damage) {
        this.target = target;
        this.damage = damage;
        this.lifeTime = 0;
        return this;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    public void changeLifeTime(float changeValue) {
        this.lifeTime += changeValue;
    }

    public Entity getTarget() {
        return target;
    }

    public float getLifeTime() {
        return lifeTime;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    public void reset() {
        // Nulling the target stops a pooled instance from holding a reference to an entity that
        // may since have been removed.
        target = null;
        damage = 0;
        lifeTime = 0;
    }

    public float getDamageRadius() {
        return damageRadius;
    }
}
