/*
 * Announces a TechnologyData whose research state changed, using one shared instance that holds
 * the data only while dispatchEvent runs.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.TechnologyData;

public class TechnologyResearchStateChangedEvent implements EventInfo {
    private static final TechnologyResearchStateChangedEvent inst = new TechnologyResearchStateChangedEvent();

    private TechnologyData data;

    public TechnologyData getData() {
        return data;
    }

    public static void dispatch(EventManager eventManager, TechnologyData data){
        // A listener that dispatches this same event again would replace the field and then null
        // it for the outer dispatch.
        inst.data = data;
        eventManager.dispatchEvent(inst);
        inst.data = null;
    }
}
