/*
 * Routes events to handlers registered either globally, in the inherited handlers map, or per
 * entity, in a map keyed by entity and then by event class. Each handler list is a SnapshotArray
 * of pooled nodes, re-sorted with nodeComparator after each insert. Dispatching an event runs the
 * source entity's handlers for the event class first and then the global ones, giving each list a
 * pooled params object that names the source entity. Removal drops emptied lists, and clear
 * returns entity handler nodes to nodePool before emptying the entity map.
 */
package com.soldatix.common.eventmanager.ashley;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventHandlerNode;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entity event manager, that uses Ashley Entities as event parameters.
 */
public class EntityEventManager extends EventManager<EntityEventParams> {
    private static final String TAG = EntityEventManager.class.getSimpleName();

    /**
     * Params objects are recycled for each dispatch rather than allocated anew.
     */
    private final Pool<EntityEventParams> paramsPool = new Pool<EntityEventParams>() {
        @Override
        protected EntityEventParams newObject() {
            return new EntityEventParams();
        }
    };
    private final ArrayMap<Entity, Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>>> entityHandlers;

    public EntityEventManager() {
        super();
        entityHandlers = new ArrayMap<>();
    }

    @Override
    protected EntityEventParams obtainEventParams(EventInfo eventInfo) {
        // Returned with no entity; dispatchToHandlers sets the entity right after obtaining it.
        return paramsPool.obtain().initialize(null);
    }

    @Override
    protected void freeEventParams(EntityEventParams params) {
        paramsPool.free(params);
    }

    public void dispatchEvent(EventInfo eventInfo, Entity source) {
        // Lookup uses the exact runtime class, so handlers registered only for a supertype of the
        // event are not called.
        Class<? extends EventInfo> eventClass = eventInfo.getClass();

        // dispatch for entity
        if (source != null) {
            // A null source skips per-entity handlers, but global handlers still run and receive
            // null as the entity.
            if (entityHandlers.containsKey(source)) {
                Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map = entityHandlers.get(source);
                dispatchToHandlers(map, eventInfo, source, eventClass);
            }
        }

        // Dispatch global handlers
        dispatchToHandlers(handlers, eventInfo, source, eventClass);
    }

    private void dispatchToHandlers(
            Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> handlers,
            EventInfo eventInfo, Entity entity, Class<? extends EventInfo> eventClass) {

        if (handlers.containsKey(eventClass)) {
            // One params object is shared by every handler in this list and freed once after the
            // loop, which resets its entity to null, so a handler that keeps it sees null later.
            EntityEventParams params = obtainEventParams(eventInfo).initialize(entity);
            SnapshotArray<EventHandlerNode<EntityEventParams>> eventHandlerList = handlers.get(eventClass);
            // begin() hands out a snapshot, so handlers that add or remove handlers during
            // dispatch change a copy and do not disturb this loop; n is fixed from the size at
            // this moment.
            Object[] items = eventHandlerList.begin();
            for (int i = 0, n = eventHandlerList.size; i < n; i++) {
                //noinspection unchecked
                ((EventHandlerNode<EntityEventParams>) items[i]).getEventHandler().handle(eventInfo, params);
            }
            // end() must pair with begin() so the snapshot is released before later changes.
            eventHandlerList.end();
            freeEventParams(params);
        }
    }

    /**
     * Adds the handler with the default priority.
     */
    public final void addEntityHandler(Entity entity, EventHandler<EntityEventParams> handler, Class<? extends EventInfo>... eventClasses) {
        addEntityHandler(entity, handler, 0, eventClasses);
    }
    public final void addEntityHandler(Entity entity, EventHandler<EntityEventParams> handler, int priority, Class<? extends EventInfo>... eventClasses) {
        // Creates the entity's class map lazily on first registration.
        if (!entityHandlers.containsKey(entity)) {
            entityHandlers.put(entity, new HashMap<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>>());
        }

        Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map = entityHandlers.get(entity);
        addHandlerInternal(map, handler, priority, eventClasses);
    }

    private final void addHandlerInternal (Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map,
                                           EventHandler<EntityEventParams> handler, int priority, Class<? extends EventInfo>... eventClasses) {

        for (int i = 0; i < eventClasses.length; i++) {
            Class<? extends EventInfo> eventClass = eventClasses[i];

            if (!map.containsKey(eventClass)) {
                map.put(eventClass, new SnapshotArray<>(EventHandlerNode.class));
            }

            SnapshotArray<EventHandlerNode<EntityEventParams>> eventHandlerList = map.get(eventClass);
            // The pooled node is built before the duplicate check because contains uses equals,
            // which matches by handler only; a repeat registration is therefore rejected even with
            // a different priority, and its node goes back to the pool.
            EventHandlerNode<EntityEventParams> newHandlerNode = nodePool.obtain().init(handler, priority);
            if (eventHandlerList.contains(newHandlerNode, false)) {
                Gdx.app.error("EventManager", "Duplicated handler spotted for event: " + eventClass.getSimpleName() + ", handler: " + handler);
                nodePool.free(newHandlerNode);
                continue;
            }
            eventHandlerList.add(newHandlerNode);

            // Sorting after each insert keeps the list in nodeComparator order, which is the order
            // dispatch calls handlers in.
            eventHandlerList.sort(nodeComparator);
        }
    }

    public void removeEntityHandler(Entity entity, EventHandler<EntityEventParams> handler) {
        Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map = entityHandlers.get(entity);
        // An unknown entity is ignored silently, unlike in the class-specific overload, which logs
        // an error.
        if (map == null) {
            return;
        }
        removeHandlerInternal(map, handler);
        // Drops the entity entry once every class list has been emptied.
        if (map.isEmpty()) {
            entityHandlers.removeKey(entity);
        }
    }

    public void removeEntityHandler(Entity entity, EventHandler<EntityEventParams> handler, Class<? extends EventInfo>... eventClasses) {
        // Handler contained for entity?
        if (!entityHandlers.containsKey(entity)) {
            Gdx.app.error(TAG, "Handlers not registered for entity " + entity);
            return;
        }

        // Get list of handlers for entity
        Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map = entityHandlers.get(entity);
        // Empty class lists are removed here, but the entity entry stays even if its map ends up
        // empty.
        removeHandlerInternal(map, handler, eventClasses);
    }

    private void removeHandlerInternal(Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map,
                                       EventHandler<EntityEventParams> handler) {
        Iterator<Map.Entry<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> entry = iterator.next();
            SnapshotArray<EventHandlerNode<EntityEventParams>> eventHandlerList = entry.getValue();
            // The shared tmpNode acts as a probe: equals matches it against any node holding the
            // same handler, and removeValue removes only the first match.
            boolean removed = eventHandlerList.removeValue(tmpNode.init(handler), false);
            if (eventHandlerList.size == 0) {
                // Remove list from map (remove value while iterating on values)
                iterator.remove();
            } else if (removed) {
                eventHandlerList.sort(nodeComparator);
            }
        }
    }

    private void removeHandlerInternal(Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> map,
                                       EventHandler<EntityEventParams> handler, Class<? extends EventInfo>... eventClasses) {
        // Remove handler
        for (int i = 0; i < eventClasses.length; i++) {
            Class<? extends EventInfo> eventClass = eventClasses[i];

            if (!map.containsKey(eventClass)) {
                Gdx.app.error(TAG, "Handlers doesn't exists for class " + eventClass);
                continue;
            }

            SnapshotArray<EventHandlerNode<EntityEventParams>> eventHandlerList = map.get(eventClass);
            boolean removed = eventHandlerList.removeValue(tmpNode.init(handler), false);
            // A handler that is not found is logged and skipped, so the remaining classes are
            // still processed.
            if (!removed) {
                Gdx.app.error(TAG, "Handlers doesn't contain " + handler);
                continue;
            }

            if (eventHandlerList.size == 0) {
                // Remove list from map
                map.remove(eventClass);
            } else {
                eventHandlerList.sort(nodeComparator);
            }
        }
    }

    /**
     * Removes all event handlers.
     */
    @Override
    public void clear() {
        // super.clear covers the global handlers; entityHandlers is private to this class, so the
        // entity maps are walked here.
        super.clear();
        // Return the entity handler nodes to the pool
        Iterator<ObjectMap.Entry<Entity, Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>>>>
                it1 = entityHandlers.iterator();
        while (it1.hasNext()) {
            Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> entries
                    = it1.next().value;
            for (Map.Entry<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<EntityEventParams>>> entry : entries.entrySet()) {
                SnapshotArray<EventHandlerNode<EntityEventParams>> nodes = entry.getValue();
                // Each node goes back to nodePool before entityHandlers.clear() below drops the
                // lists that held them.
                for (int i = 0; i < nodes.size; i++) {
                    nodePool.free(nodes.get(i));
                }
            }
        }

        entityHandlers.clear();
    }
}
