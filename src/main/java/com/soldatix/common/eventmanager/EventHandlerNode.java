/*
 * Poolable wrapper pairing an event handler with a priority; init fills it and reset clears it for
 * reuse.
 */
package com.soldatix.common.eventmanager;

import com.badlogic.gdx.utils.Pool;

public class EventHandlerNode<T extends EventParams> implements Pool.Poolable {

    private EventHandler<T> eventHandler;
    private int priority;

    public EventHandlerNode init(EventHandler<T> handler) {
        return init(handler, 0);
    }

    public EventHandlerNode init(EventHandler<T> eventHandler, int priority) {
        this.eventHandler = eventHandler;
        this.priority = priority;
        return this;
    }

    public EventHandler<T> getEventHandler() {
        return eventHandler;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void reset() {
        eventHandler = null;
        // -1 marks a reset node; both init overloads set a new priority.
        priority = -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventHandlerNode node = (EventHandlerNode) o;

        // Equality is by handler identity only, so a node built from just the handler matches a
        // node of any priority.
        return eventHandler == node.eventHandler;

    }

    @Override
    public int hashCode() {
        // Hashing the handler's class keeps equal nodes, which share one handler, in the same hash
        // bucket.
        return eventHandler != null ? eventHandler.getClass().hashCode() : 0;
    }
}
