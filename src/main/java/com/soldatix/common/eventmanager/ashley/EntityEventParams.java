package com.soldatix.common.eventmanager.ashley;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;
import com.soldatix.common.eventmanager.EventParams;

/**
 * An info object, that describes, which entity does the event relate to.
 */
public class EntityEventParams implements EventParams, Pool.Poolable {

    private Entity entity;

    /**
     * Package-private so only this package sets the entity; returns this for chaining after
     * obtain().
     */
    EntityEventParams initialize(Entity entity) {
        this.entity = entity;
        return this;
    }

    @Override
    public void reset() {
        // Drops the reference on free so a pooled params object does not keep the entity
        // reachable.
        this.entity = null;
    }

    public Entity getEntity() {
        return entity;
    }
}
