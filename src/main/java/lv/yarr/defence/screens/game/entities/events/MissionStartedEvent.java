/*
 * Signals that a mission started, with no payload; every dispatch sends the same static instance,
 * so listeners can tell it apart only by type.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class MissionStartedEvent implements EventInfo {
    private static final MissionStartedEvent inst = new MissionStartedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
