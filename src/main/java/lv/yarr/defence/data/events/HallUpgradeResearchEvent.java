/*
 * Carries no data; dispatch forwards one shared static instance, so listeners can match on the
 * event class only.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class HallUpgradeResearchEvent implements EventInfo {
    private static final HallUpgradeResearchEvent inst = new HallUpgradeResearchEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
