/*
 * Base for per-entity behaviours that the action system ticks until act returns true.
 * addedToSystem binds the entity and sets attached. removedFromSystem clears the flag and, for a
 * pooled instance, frees the action to its pool. The pool's reset clears the binding and scale and
 * calls restart, the hook subclasses override to rewind their own state.
 */
package lv.yarr.defence.screens.game.systems.entityactions;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

public abstract class Action implements Pool.Poolable {

    protected Entity entity;
    protected boolean attached = false;
    private Pool pool;
    /**
     * Multiplies the frame delta that the system passes to act.
     */
    private float timeScale = 1f;

    public void addedToSystem (Entity entity) {
        attached = true;
        this.entity = entity;
    }

    public void removedFromSystem () {
        attached = false;
        if (pool != null) {
            pool.free(this);
            pool = null;
        }
    }

    /**
     * @return true if complete.
     */
    abstract public boolean act (float delta);

    @Override
    public void reset () {
        entity = null;
        pool = null;
        timeScale = 1f;
        restart();
    }

    public void restart () {
        // empty
    }

    public void setTimeScale (float timeScale) {
        this.timeScale = timeScale;
    }

    public float getTimeScale () {
        return timeScale;
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isAttached() {
        return attached;
    }

    public Pool getPool() {
        return pool;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }
}
