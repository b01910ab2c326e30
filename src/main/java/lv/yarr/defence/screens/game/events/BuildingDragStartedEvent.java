/*
 * Sends a data-free event through the event manager; the single static instance is handed over on
 * each call, so nothing is allocated per dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BuildingDragStartedEvent implements EventInfo {
    private static final BuildingDragStartedEvent inst = new BuildingDragStartedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
