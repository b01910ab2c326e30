/*
 * Passes one BuildingData to listeners through a single reused event instance, assigning it
 * immediately before dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingRemoveBtnClickedEvent implements EventInfo {

    private static final BuildingRemoveBtnClickedEvent inst = new BuildingRemoveBtnClickedEvent();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public static void dispatch(EventManager eventManager, BuildingData buildingData) {
        inst.buildingData = buildingData;
        eventManager.dispatchEvent(inst);

        // Clearing after dispatch returns stops the static instance from holding the building
        // until the next call.
        inst.buildingData = null;
    }

}
