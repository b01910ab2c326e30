/*
 * Caches a reference to one component type on an entity, so get() returns the current instance or
 * null. The cache is refreshed whenever the entity gains or loses any component. init binds the
 * entity and class and subscribes to both component signals, and reset unsubscribes and clears the
 * state.
 */
package com.soldatix.common.ashley;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Listener;
import com.badlogic.ashley.signals.Signal;

/**
 * Small utility class for dealing with optional/nullable {@link Component}s
 */
public class OptionalComponent<T extends Component> implements Listener<Entity> {

    private Entity entity;
    private Class<? extends T> componentClass;
    private T component;

    public void init(Entity entity, Class<? extends T> componentClass) {
        this.entity = entity;
        this.componentClass = componentClass;

        // Listening for component add/remove events.
        entity.componentAdded.remove(this);
        // Removing first keeps a repeated init on the same entity from subscribing this listener
        // twice.
        entity.componentRemoved.remove(this);
        entity.componentAdded.add(this);
        entity.componentRemoved.add(this);

        updateComponentReference();
    }

    public void reset() {
        // Reads entity, so it expects init to have been called first.
        entity.componentAdded.remove(this);
        entity.componentRemoved.remove(this);

        component = null;
        entity = null;
        componentClass = null;
    }

    public T get() {
        return component;
    }

    public boolean isPresent() {
        return component != null;
    }

    @Override
    public void receive(Signal<Entity> signal, Entity object) {
        updateComponentReference();
    }

    private void updateComponentReference() {
        this.component = entity.getComponent(componentClass);
    }
}
