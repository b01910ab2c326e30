/*
 * Holds one beam's numbers: damage per second, range, collision radius and lifetime. init sets all
 * four and returns this for chaining. dps, range and lifetime can change later through setters,
 * while collisionRadius is set only by init.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public class LaserBeamComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<LaserBeamComponent> mapper = ComponentMapper.getFor(LaserBeamComponent.class);

    public static LaserBeamComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    private float dps;
    private float range;
    private float collisionRadius;
    private float lifeTime;

    public LaserBeamComponent() {
    }

    public LaserBeamComponent init(float range, float dps, float collisionRadius, float lifeTime) {
        this.range = range;
        this.dps = dps;
        this.collisionRadius = collisionRadius;
        this.lifeTime = lifeTime;
        return this;
    }

    public void setDps(float dps) {
        this.dps = dps;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public float getDps() {
        return dps;
    }

    public float getRange() {
        return range;
    }

    public float getCollisionRadius() {
        return collisionRadius;
    }

    public float getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(float lifeTime) {
        this.lifeTime = lifeTime;
    }

    /**
     * lifeTime is not cleared here, so a reused instance keeps its old value until init sets it
     * again.
     */
    @Override
    public void reset() {
        dps = 0;
        range = 0;
        collisionRadius = 0;
    }
}
