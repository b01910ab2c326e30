/*
 * Carries a BuildingType to listeners via one static, reused event object, so dispatches must not
 * overlap across threads or nest.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingType;

public class BuildingFreeObtainedEvent implements EventInfo {
    private static final BuildingFreeObtainedEvent inst = new BuildingFreeObtainedEvent();

    private BuildingType buildingType;

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public static void dispatch(EventManager eventManager, BuildingType buildingType){
        inst.buildingType = buildingType;
        eventManager.dispatchEvent(inst);
        // After this, getBuildingType returns null until the next dispatch.
        inst.buildingType = null;
    }
}
