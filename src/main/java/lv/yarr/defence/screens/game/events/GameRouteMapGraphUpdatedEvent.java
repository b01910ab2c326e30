/*
 * Sends a data-free event through the event manager, handing over the same static instance each
 * time so no call allocates.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GameRouteMapGraphUpdatedEvent implements EventInfo {

    private static final GameRouteMapGraphUpdatedEvent inst = new GameRouteMapGraphUpdatedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
