/*
 * Broadcasts that a building entity was added, through one shared static instance whose entity
 * field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BuildingEntityAddedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity gun) {
        // The gun argument is stored as building and read back through getBuilding.
        inst.building = gun;
        // After this returns, building is nulled, so the static instance holds no entity and
        // getBuilding returns null.
        eventManager.dispatchEvent(inst);

        // Clean up
        inst.building = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final BuildingEntityAddedEvent inst = new BuildingEntityAddedEvent();

    private Entity building;

    // *********************************** Getters **********************************

    public Entity getBuilding() {
        return building;
    }

}
