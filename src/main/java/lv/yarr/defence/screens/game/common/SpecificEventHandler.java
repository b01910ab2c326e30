/*
 * Passes every event of one type from an entity event manager to the subclass's onEvent, cast to
 * that type, until unregister is called. register must run first, because unregister uses the
 * stored manager. Events that still arrive after unregister are logged as errors and dropped.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.Gdx;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

public abstract class SpecificEventHandler<TEvent extends EventInfo> implements EventHandler<EntityEventParams> {
    private static final String TAG = SpecificEventHandler.class.getSimpleName();

    private final Class<TEvent> eventType;
    private EntityEventManager eventManager;
    private boolean removed = false;

    public SpecificEventHandler(Class<TEvent> eventType) {
        this.eventType = eventType;
    }

    public SpecificEventHandler<TEvent> register(EntityEventManager eventManager) {
        this.eventManager = eventManager;
        this.eventManager.addHandler(this, eventType);
        return this;
    }

    /**
     * A second call returns at once, so removeHandler runs at most once.
     */
    public void unregister() {
        if (removed) return;
        eventManager.removeHandler(this);
        removed = true;
    }

    @Override
    public void handle(EventInfo info, EntityEventParams rawParams) {
        if (removed) {
            Gdx.app.error(TAG, "Event handler is already removed: " + this);
            return;
        }

        //noinspection unchecked
        onEvent((TEvent) info, rawParams);
    }

    public boolean isRemoved() {
        return removed;
    }

    protected abstract void onEvent(TEvent event, EntityEventParams eventParams);
}
