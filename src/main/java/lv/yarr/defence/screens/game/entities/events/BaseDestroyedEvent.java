/*
 * Signals that the base was destroyed; carries no payload, and every dispatch sends the same
 * static instance, so listeners can tell it apart only by type.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BaseDestroyedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(inst);
    }

    // ************************* Attributes (instance) ****************************

    private static final BaseDestroyedEvent inst = new BaseDestroyedEvent();

}
