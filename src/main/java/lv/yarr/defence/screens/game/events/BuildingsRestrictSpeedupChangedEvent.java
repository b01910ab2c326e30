/*
 * Publishes a speedup-restriction flag plus an optional building to exclude, writing both into one
 * public static instance and then dispatching it.
 */
package lv.yarr.defence.screens.game.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;

public class BuildingsRestrictSpeedupChangedEvent implements EventInfo {

    public static final BuildingsRestrictSpeedupChangedEvent inst = new BuildingsRestrictSpeedupChangedEvent();

    private boolean restrictSpeedup;
    private BuildingData buildingToExclude;

    public boolean isRestrictSpeedup() {
        return restrictSpeedup;
    }

    public BuildingData getBuildingToExclude() {
        return buildingToExclude;
    }

    /**
     * Shorthand with no excluded building: it forwards null, so buildingToExclude is overwritten
     * with null for this dispatch.
     */
    public static void dispatch(EventManager eventManager, boolean restrictSpeedup) {
        dispatch(eventManager, null, restrictSpeedup);
    }

    /**
     * @param buildingToExclude - building that shouldn't be restricted.
     * @param restrictSpeedup   - restrict speedup or allow
     */
    public static void dispatch(EventManager eventManager, BuildingData buildingToExclude, boolean restrictSpeedup) {
        // Neither field is cleared after dispatch, so the public instance keeps the last values
        // until the next call.
        inst.restrictSpeedup = restrictSpeedup;
        inst.buildingToExclude = buildingToExclude;
        eventManager.dispatchEvent(inst);
    }

}
