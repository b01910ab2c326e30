/*
 * Emits a payload-free event by passing one preallocated static instance to the event manager on
 * every dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShowQuestsPopupEvent implements EventInfo {
    private static final ShowQuestsPopupEvent inst = new ShowQuestsPopupEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
