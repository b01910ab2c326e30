package com.soldatix.common.eventmanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Dispatches events to the handlers registered for the event's class. Handlers of one class are
 * kept sorted by priority, higher first; equal priorities keep the order they were added in.
 * The lists are {@link SnapshotArray}s, so handlers may add or remove handlers during a dispatch;
 * the changes apply from the next dispatch.
 */
public abstract class EventManager<P extends EventParams> {
    private static final String TAG = EventManager.class.getSimpleName();

    protected final Map<Class<? extends EventInfo>, SnapshotArray<EventHandlerNode<P>>> handlers = new HashMap<>();

    protected final Pool<EventHandlerNode<P>> nodePool = new Pool<EventHandlerNode<P>>() {
        @Override
        protected EventHandlerNode<P> newObject() {
            return new EventHandlerNode<>();
        }
    };

    /** Probe node for removals; equality is handler identity. */
    protected final EventHandlerNode<P> tmpNode = new EventHandlerNode<>();

    protected final Comparator<EventHandlerNode> nodeComparator = new Comparator<EventHandlerNode>() {
        @Override
        public int compare(EventHandlerNode o1, EventHandlerNode o2) {
            return Integer.compare(o2.getPriority(), o1.getPriority());
        }
    };

    protected abstract P obtainEventParams(EventInfo eventInfo);

    protected abstract void freeEventParams(P params);

    public void dispatchEvent(EventInfo eventInfo) {
        SnapshotArray<EventHandlerNode<P>> eventHandlerList = handlers.get(eventInfo.getClass());
        if (eventHandlerList == null) return;

        // One params object is shared by every handler of this dispatch and freed afterwards.
        P params = obtainEventParams(eventInfo);
        Object[] items = eventHandlerList.begin();
        for (int i = 0, n = eventHandlerList.size; i < n; i++) {
            //noinspection unchecked
            ((EventHandlerNode<P>) items[i]).getEventHandler().handle(eventInfo, params);
        }
        eventHandlerList.end();
        freeEventParams(params);
    }

    public void addHandler(EventHandler handler, Class<? extends EventInfo>... eventClasses) {
        addHandler(handler, 0, eventClasses);
    }

    public void addHandler(EventHandler handler, int priority, Class<? extends EventInfo>... eventClasses) {
        for (Class<? extends EventInfo> eventClass : eventClasses) {
            SnapshotArray<EventHandlerNode<P>> eventHandlerList = handlers.get(eventClass);
            if (eventHandlerList == null) {
                eventHandlerList = new SnapshotArray<>(EventHandlerNode.class);
                handlers.put(eventClass, eventHandlerList);
            }
            //noinspection unchecked
            if (eventHandlerList.contains(tmpNode.init(handler), false)) {
                Gdx.app.error(TAG, "Duplicated handler spotted for event: " + eventClass.getSimpleName() + ", handler: " + handler);
                continue;
            }
            //noinspection unchecked
            eventHandlerList.add(nodePool.obtain().init(handler, priority));
            eventHandlerList.sort(nodeComparator);
        }
        tmpNode.reset();
    }

    /**
     * Removes the handler from every event class it is registered for.
     */
    public void removeHandler(EventHandler handler) {
        Iterator<SnapshotArray<EventHandlerNode<P>>> iterator = handlers.values().iterator();
        while (iterator.hasNext()) {
            SnapshotArray<EventHandlerNode<P>> eventHandlerList = iterator.next();
            removeNode(eventHandlerList, handler);
            if (eventHandlerList.size == 0) {
                iterator.remove();
            }
        }
        tmpNode.reset();
    }

    public void removeHandler(EventHandler handler, Class<? extends EventInfo>... eventClasses) {
        for (Class<? extends EventInfo> eventClass : eventClasses) {
            SnapshotArray<EventHandlerNode<P>> eventHandlerList = handlers.get(eventClass);
            if (eventHandlerList == null || !removeNode(eventHandlerList, handler)) {
                Gdx.app.error(TAG, "Handler " + handler + " is not registered for " + eventClass.getSimpleName());
                continue;
            }
            if (eventHandlerList.size == 0) {
                handlers.remove(eventClass);
            }
        }
        tmpNode.reset();
    }

    private boolean removeNode(SnapshotArray<EventHandlerNode<P>> eventHandlerList, EventHandler handler) {
        // The removed node is not freed to the pool: a dispatch in progress may still hold it in
        // its snapshot. Removing keeps the priority order, so no re-sort is needed.
        //noinspection unchecked
        return eventHandlerList.removeValue(tmpNode.init(handler), false);
    }

    /**
     * Removes all event handlers.
     */
    public void clear() {
        for (SnapshotArray<EventHandlerNode<P>> eventHandlerList : handlers.values()) {
            nodePool.freeAll(eventHandlerList);
        }
        handlers.clear();
    }
}
