/*
 * Pooled Ashley component carrying a bullet's type, damage, maximum distance and velocity. It also
 * holds optional freeze parameters and a linked tail entity. init sets the core values, while
 * freeze and setTail are separate calls made after init.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public class BulletComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<BulletComponent> mapper = ComponentMapper.getFor(BulletComponent.class);

    private float dmg;
    private float maxDist;

    /**
     * Owned by the component and set in place. getSpeed returns this same instance, so changes
     * made to the returned vector change the bullet's velocity.
     */
    private final Vector2 speed = new Vector2();

    private float freezeRate;
    private float freezeDuration;
    private float freezeRange;

    private BulletType type;
    /**
     * Only a reference to another entity: reset drops the reference but does not remove that
     * entity.
     */
    private Entity tail;

    public static BulletComponent get(Entity e) {
        return mapper.get(e);
    }

    /**
     * Freeze fields are left untouched, so they stay zero from reset unless freeze is called.
     */
    public BulletComponent init(BulletType type, float speedX, float speedY, float dmg, float maxDist) {
        this.type = type;
        this.dmg = dmg;
        this.maxDist = maxDist;
        speed.set(speedX, speedY);

        return this;
    }

    /**
     * Returns void, so it cannot be chained after init.
     */
    public void freeze(float freezeRate, float freezeDuration, float freezeRange) {
        this.freezeRate = freezeRate;
        this.freezeDuration = freezeDuration;
        this.freezeRange = freezeRange;
    }

    public void setTail(Entity tail) {
        this.tail = tail;
    }

    public BulletType getType() {
        return type;
    }

    public float getDmg() {
        return dmg;
    }

    public Vector2 getSpeed() {
        return speed;
    }

    public float getMaxDist() {
        return maxDist;
    }

    public float getFreezeRate() {
        return freezeRate;
    }

    public float getFreezeDuration() {
        return freezeDuration;
    }

    public float getFreezeRange() {
        return freezeRange;
    }

    public Entity getTail() {
        return tail;
    }

    @Override
    public void reset() {
        // dmg and maxDist are not cleared; init overwrites them on reuse.
        type = null;
        speed.setZero();
        freezeRate = 0;
        freezeDuration = 0;
        freezeRange = 0;
        tail = null;
    }
}
