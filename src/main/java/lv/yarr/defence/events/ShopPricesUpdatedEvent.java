/*
 * Notifies that shop prices changed by dispatching a new instance, which carries no data, on the
 * supplied event manager.
 */
package lv.yarr.defence.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class ShopPricesUpdatedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager) {
        eventManager.dispatchEvent(new ShopPricesUpdatedEvent());
    }

}
