/*
 * Reports a BuildingType through an EventManager using one shared static event object whose type
 * field is set only for the span of dispatchEvent.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingType;

public class BuildingFreeConsumedEvent implements EventInfo {
    private static final BuildingFreeConsumedEvent inst = new BuildingFreeConsumedEvent();

    private BuildingType buildingType;

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public static void dispatch(EventManager eventManager, BuildingType buildingType){
        inst.buildingType = buildingType;
        eventManager.dispatchEvent(inst);
        // Reset to null so later reads of getBuildingType see no leftover type.
        inst.buildingType = null;
    }
}
