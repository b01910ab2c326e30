/*
 * Maintains one node object per entity of a family and processes those nodes, rather than the
 * entities, on each engine update. When attached to an engine it builds nodes for the family's
 * existing entities, then listens for later additions and removals so the nodes array and the
 * entity-to-node index stay in step. Subclasses supply createNode and processNode, and may hook
 * nodeDestroying, which runs before a node leaves both collections.
 */
package com.soldatix.common.ashley;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.EntityListener;
import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.ashley.core.Family;
import com.badlogic.ashley.utils.ImmutableArray;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

/**
 * Node iterating system. Handles the entities of a family individually,
 * but through node objects created for each entity.
 */
public abstract class NodeIteratingSystem<T> extends EntitySystem implements EntityListener {
    /**
     * Holds the update order: nodes are appended as entities are added, and the default ordered
     * Array keeps the rest in order on removal.
     */
    protected Array<T> nodes = new Array<>();
    private Map<Entity, T> index = new HashMap<>();

    private boolean nodeIterationEnabled = true;

    private Family family;

    public NodeIteratingSystem(int priority, Family family) {
        super(priority);
        this.family = family;
    }

    public NodeIteratingSystem(Family family) {
        this(0, family);
    }

    @Override
    public void update(float deltaTime) {
        // Disabling only skips processing; the listener callbacks keep adding and removing nodes
        // meanwhile.
        if (!nodeIterationEnabled) return;

        for (int i = 0; i < nodes.size; i++) {
            T node = nodes.get(i);
            processNode(node, deltaTime);
        }
    }

    @Override
    public void addedToEngine(Engine engine) {
        ImmutableArray<Entity> entities = engine.getEntitiesFor(family);
        for (int i = 0; i < entities.size(); ++i) {
            Entity entity = entities.get(i);
            addNode(entity);
        }

        // Later family members arrive through entityAdded; the loop above already covered the
        // existing ones.
        engine.addEntityListener(family, this);
    }

    private void addNode(Entity entity) {
        T node = createNode(entity);
        // A null node leaves the entity untracked, so entityRemoved later finds no index entry and
        // ignores it.
        if (node == null) return;
        nodes.add(node);
        index.put(entity, node);
    }

    @Override
    public void removedFromEngine(Engine engine) {
        nodes.clear();
        index.clear();
        engine.removeEntityListener(this);
    }

    @Override
    public void entityAdded(Entity entity) {
        addNode(entity);
    }

    @Override
    public void entityRemoved(Entity entity) {
        T node = index.get(entity);
        if (node == null) return;

        nodeDestroying(entity, node);

        // Identity comparison, so only this exact node object is removed.
        nodes.removeValue(node, true);
        index.remove(entity);
    }

    public T findNode(Entity entity) {
        return index.get(entity);
    }

    public boolean isNodeIterationEnabled() {
        return nodeIterationEnabled;
    }

    public void setNodeIterationEnabled(boolean nodeIterationEnabled) {
        this.nodeIterationEnabled = nodeIterationEnabled;
    }

    protected abstract T createNode(Entity entity);

    protected void nodeDestroying(Entity entity, T node) {}

    protected abstract void processNode(T node, float deltaTime);
}
