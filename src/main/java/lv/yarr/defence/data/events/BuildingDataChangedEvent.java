/*
 * Sends a changed BuildingData through an EventManager on a single reused static instance.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingDataChangedEvent implements EventInfo{
    private static final BuildingDataChangedEvent inst = new BuildingDataChangedEvent();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public static void dispatch(EventManager eventManager, BuildingData data){
        // Because the instance is shared, a listener that dispatches this event again would
        // overwrite the field and then null it for the outer dispatch.
        inst.buildingData = data;
        eventManager.dispatchEvent(inst);
        inst.buildingData = null;
    }
}
