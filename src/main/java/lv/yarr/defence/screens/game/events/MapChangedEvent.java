/*
 * Emits a data-free event through the event manager, reusing a single static instance so no
 * dispatch allocates.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class MapChangedEvent implements EventInfo {

    private static final MapChangedEvent inst = new MapChangedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
