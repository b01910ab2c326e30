/*
 * Announces a TechnologyData whose level changed, carried on one static event object reused across
 * dispatches.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.TechnologyData;

public class TechnologyLevelChangedEvent implements EventInfo {
    private static final TechnologyLevelChangedEvent inst = new TechnologyLevelChangedEvent();

    private TechnologyData technologyData;

    public TechnologyData getTechnologyData() {
        return technologyData;
    }

    /**
     * The field is not reset after dispatchEvent, so getTechnologyData returns the last dispatched
     * data until the next call.
     */
    public static void dispatch(EventManager eventManager, TechnologyData data){
        inst.technologyData = data;
        eventManager.dispatchEvent(inst);
    }
}
