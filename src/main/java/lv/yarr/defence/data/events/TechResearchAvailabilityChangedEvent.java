/*
 * Field-less notification: dispatch sends the same static instance through the supplied
 * EventManager, so listeners react to its class alone.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class TechResearchAvailabilityChangedEvent implements EventInfo {
    private static final TechResearchAvailabilityChangedEvent inst = new TechResearchAvailabilityChangedEvent();

    public static void dispatch(EventManager eventManager){
        eventManager.dispatchEvent(inst);
    }
}
