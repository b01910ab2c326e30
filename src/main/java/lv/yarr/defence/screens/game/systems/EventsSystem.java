/*
 * Holds one EntityEventManager inside the engine so systems can share it for events; processing is
 * off, so the engine never updates it.
 */
package lv.yarr.defence.screens.game.systems;

import com.badlogic.ashley.core.EntitySystem;
import com.soldatix.common.eventmanager.ashley.EntityEventManager;

public class EventsSystem extends EntitySystem {

    private final EntityEventManager eventManager;

    public EventsSystem() {
        setProcessing(false);

        eventManager = new EntityEventManager();
    }

    public EntityEventManager getManager() {
        return eventManager;
    }

}
