/*
 * Dispatches a payload-free notification using one preallocated static instance, so every call
 * hands the event manager the same object.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class LastActivePopupClosedEvent implements EventInfo {

    private final static LastActivePopupClosedEvent inst = new LastActivePopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
