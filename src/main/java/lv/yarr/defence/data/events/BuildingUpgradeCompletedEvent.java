/*
 * Tells EventManager listeners which BuildingData finished an upgrade, using the shared-instance
 * pattern: the field is set, the event is dispatched, then the field is cleared.
 */
package lv.yarr.defence.data.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingUpgradeCompletedEvent implements EventInfo{
    private static final BuildingUpgradeCompletedEvent inst = new BuildingUpgradeCompletedEvent();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    /**
     * The order matters, because setting the field after dispatchEvent would hand listeners the
     * previous value or null.
     */
    public static void dispatch(EventManager eventManager, BuildingData buildingData){
        inst.buildingData = buildingData;
        eventManager.dispatchEvent(inst);
        inst.buildingData = null;
    }
}
