/*
 * Sends a data-free event through the event manager, reusing one static instance so no dispatch
 * allocates.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowMapBoostPopupEvent implements EventInfo {

    private static final ShowMapBoostPopupEvent inst = new ShowMapBoostPopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
