/*
 * Signals a request that carries no payload; dispatch sends the same shared instance through the
 * given EventManager on every call.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowRetirePopupEvent implements EventInfo {

    private static final ShowRetirePopupEvent inst = new ShowRetirePopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
