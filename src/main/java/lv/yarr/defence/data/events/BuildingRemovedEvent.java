/*
 * Announces the removal of a BuildingData through an EventManager; a single static instance is
 * refilled on every dispatch.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingRemovedEvent implements EventInfo {
    private static final BuildingRemovedEvent inst = new BuildingRemovedEvent();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public static void dispatch(EventManager eventManager, BuildingData buildingData){
        inst.buildingData = buildingData;
        eventManager.dispatchEvent(inst);
        // Nulling the field after dispatchEvent returns keeps the shared object from holding the
        // removed building.
        inst.buildingData = null;
    }
}
