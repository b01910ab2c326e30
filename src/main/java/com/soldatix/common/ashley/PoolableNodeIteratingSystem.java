/*
 * Node-iterating system whose nodes come from a libGDX Pool and go back to it when their entity
 * leaves the family. createNode obtains a node and passes it to initializeNode, and nodeDestroying
 * frees it for reuse.
 */
package com.soldatix.common.ashley;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.Family;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

/**
 * NodeIteratingSystem, that creates nodes using Pool.
 */
public abstract class PoolableNodeIteratingSystem<T extends Pool.Poolable> extends NodeIteratingSystem<T> {

    private final Pool<T> pool;

    public PoolableNodeIteratingSystem(Family family, Class<T> nodeClass) {
        this(0, family, nodeClass);
    }

    public PoolableNodeIteratingSystem(Family family, Pool<T> pool) {
        this(0, family, pool);
    }

    public PoolableNodeIteratingSystem(int priority, Family family, Class<T> nodeClass) {
        // Pools.get returns the pool libGDX keeps for this class, so other users of the same class
        // draw from the same pool.
        this(priority, family, Pools.<T>get(nodeClass));
    }

    public PoolableNodeIteratingSystem(int priority, Family family, Pool<T> pool) {
        super(priority, family);
        this.pool = pool;
    }

    public Pool<T> getPool() {
        return pool;
    }

    @Override
    protected final T createNode(Entity entity) {
        T node = pool.obtain();
        initializeNode(entity, node);
        return node;
    }

    /** Initializes the pooled node object for the entity. */
    protected abstract void initializeNode(Entity entity, T node);

    @Override
    protected void nodeDestroying(Entity entity, T node) {
        super.nodeDestroying(entity, node);
        // Freed after the superclass hook so the node is still intact while that hook runs;
        // overrides should call super to return the node.
        pool.free(node);
    }
}
