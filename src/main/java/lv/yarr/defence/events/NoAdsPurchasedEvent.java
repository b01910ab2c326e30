/*
 * Signals a no-ads purchase through the given event manager and creates a fresh instance for each
 * dispatch.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class NoAdsPurchasedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(new NoAdsPurchasedEvent());
    }

}
