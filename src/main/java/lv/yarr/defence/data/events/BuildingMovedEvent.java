/*
 * Reports a building's move with three values carried on one static reused event object: the
 * BuildingData, its ashley Entity and the GridPoint2 tile it left.
 */
package lv.yarr.defence.data.events;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.GridPoint2;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingMovedEvent implements EventInfo {
    private static final BuildingMovedEvent inst = new BuildingMovedEvent();

    private BuildingData buildingData;
    private Entity entity;
    private GridPoint2 previousTilePos;

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public Entity getEntity() {
        return entity;
    }

    public GridPoint2 getPreviousTilePos() {
        return previousTilePos;
    }

    /**
     * Sets all three fields before dispatchEvent, but only buildingData is reset afterwards, so
     * getEntity and getPreviousTilePos keep returning the last values until the next dispatch.
     */
    public static void dispatch(EventManager eventManager, Entity entity, BuildingData buildingData, GridPoint2 previousTilePos){
        inst.buildingData = buildingData;
        inst.entity = entity;
        inst.previousTilePos = previousTilePos;
        eventManager.dispatchEvent(inst);
        inst.buildingData = null;
    }
}
