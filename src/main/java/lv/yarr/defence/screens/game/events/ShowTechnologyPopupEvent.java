/*
 * Signals a request with no payload; dispatch reuses one static instance on every call instead of
 * allocating a new event.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowTechnologyPopupEvent implements EventInfo {

    private static final ShowTechnologyPopupEvent inst = new ShowTechnologyPopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }
}
