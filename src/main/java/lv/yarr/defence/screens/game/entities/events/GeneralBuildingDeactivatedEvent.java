/*
 * Broadcasts that a building was deactivated, through one shared static instance whose building
 * field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class GeneralBuildingDeactivatedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity building) {
        inst.building = building;
        // After this returns, building is nulled, so getBuilding returns null and the static
        // instance holds no entity.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.building = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final GeneralBuildingDeactivatedEvent inst = new GeneralBuildingDeactivatedEvent();

    private Entity building;

    // *********************************** Getters **********************************

    public Entity getBuilding() {
        return building;
    }
}
