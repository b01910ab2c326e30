/*
 * Sends a data-free notification through the event manager, passing the same preallocated static
 * instance on every call.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class QuestsPopupClosedEvent implements EventInfo {
    private static final QuestsPopupClosedEvent inst = new QuestsPopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
