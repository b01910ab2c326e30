/*
 * Broadcasts a payload-free event; one static instance is created once and passed to the event
 * manager on each dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class MissionFailedEvent implements EventInfo {

    private static final MissionFailedEvent inst = new MissionFailedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
