/*
 * Emits a payload-free event by passing one preallocated static instance to the event manager, so
 * repeated dispatches create no garbage.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GameMapGraphUpdatedEvent implements EventInfo {

    private static final GameMapGraphUpdatedEvent inst = new GameMapGraphUpdatedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
