/*
 * Stateless event: dispatch passes the single static instance to the EventManager, so listeners
 * react to the type alone.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class HallUpgradeCompleteEvent implements EventInfo {
    private static final HallUpgradeCompleteEvent inst = new HallUpgradeCompleteEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
