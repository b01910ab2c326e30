/*
 * Announces a BuildingData through an EventManager, reusing one static event object for every
 * dispatch.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingAddedEvent implements EventInfo {
    private static final BuildingAddedEvent inst = new BuildingAddedEvent();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public static void dispatch(EventManager eventManager, BuildingData buildingData){
        inst.buildingData = buildingData;
        eventManager.dispatchEvent(inst);
        // Because the field is cleared after dispatchEvent returns, getBuildingData yields null
        // outside that call and the shared object holds no reference.
        inst.buildingData = null;
    }

}
