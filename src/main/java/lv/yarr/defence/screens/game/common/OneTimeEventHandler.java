/*
 * Handles the first event of one type from an entity event manager and then unsubscribes itself.
 * register must run before any event or tryRemove, because both use the stored manager. handle
 * removes the subscription before calling the subclass's onEvent, and any later delivery is logged
 * as an error and dropped.
 */
package lv.yarr.defence.screens.game.common;

import com.badlogic.gdx.Gdx;
import com.soldatix.common.eventmanager.EventHandler;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;
import com.soldatix.common.eventmanager.ashley.EntityEventParams;

public abstract class OneTimeEventHandler<TEvent extends EventInfo> implements EventHandler<EntityEventParams> {
    private static final String TAG = OneTimeEventHandler.class.getSimpleName();

    private final Class<TEvent> eventType;
    private EntityEventManager eventManager;
    private boolean removed = false;

    public OneTimeEventHandler(Class<TEvent> eventType) {
        this.eventType = eventType;
    }

    public OneTimeEventHandler<TEvent> register(EntityEventManager eventManager) {
        this.eventManager = eventManager;
        this.eventManager.addHandler(this, eventType);
        return this;
    }

    @Override
    public void handle(EventInfo info, EntityEventParams rawParams) {
        if (removed) {
            Gdx.app.error(TAG, "Event handler is already removed: " + this);
            return;
        }
        // Removing before onEvent means the same event raised again from inside onEvent cannot run
        // this handler a second time.
        tryRemove();

        //noinspection unchecked
        onEvent((TEvent) info, rawParams);
    }

    /**
     * Can cancel the handler before any event arrives; repeat calls do nothing.
     */
    public void tryRemove() {
        if (removed) return;
        eventManager.removeHandler(this);
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    protected abstract void onEvent(TEvent event, EntityEventParams params);
}
