/*
 * Hands one BuildingData to listeners through a single reused event object, assigning it right
 * before dispatch.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class ForceBuildingRemoveConfirmation implements EventInfo {

    private static final ForceBuildingRemoveConfirmation inst = new ForceBuildingRemoveConfirmation();

    private BuildingData buildingData;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public static void dispatch(EventManager eventManager, BuildingData buildingData) {
        inst.buildingData = buildingData;
        eventManager.dispatchEvent(inst);

        // Nulling once dispatch returns keeps the static instance from retaining the building
        // between calls.
        inst.buildingData = null;
    }

}
