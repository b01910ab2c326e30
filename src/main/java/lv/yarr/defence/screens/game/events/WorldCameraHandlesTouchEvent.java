/*
 * Signals an event with no payload; dispatch sends one shared static instance through the given
 * EventManager each time it is called.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class WorldCameraHandlesTouchEvent implements EventInfo {

    private static final WorldCameraHandlesTouchEvent inst = new WorldCameraHandlesTouchEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
