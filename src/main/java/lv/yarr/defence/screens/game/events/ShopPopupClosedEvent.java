/*
 * Emits a payload-free event, passing the event manager one preallocated static instance on every
 * call instead of allocating.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShopPopupClosedEvent implements EventInfo {
    private static final ShopPopupClosedEvent inst = new ShopPopupClosedEvent();

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

}
