/*
 * Broadcasts that a building was deactivated, with its entity, building type and building data,
 * through one shared static instance. Only the entity is nulled after dispatch; buildingType and
 * buildingData keep the last values sent until the next call.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.data.BuildingType;

public class BuildDeactivateEvent implements EventInfo {

    /**
     * The gun argument is stored in the cannon field and read back through getCannon.
     */
    public static void dispatch(EventManager eventManager, Entity gun, BuildingType buildingType, BuildingData buildingData) {
        inst.cannon = gun;
        inst.buildingType = buildingType;
        inst.buildingData = buildingData;
        // Listeners must read the entity during this call, because the cleanup right after it
        // clears cannon.
        eventManager.dispatchEvent(inst);

        // Clean up
        inst.cannon = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final BuildDeactivateEvent inst = new BuildDeactivateEvent();

    private Entity cannon;
    private BuildingType buildingType;
    private BuildingData buildingData;

    // *********************************** Getters **********************************

    public Entity getCannon() {
        // Null before the first dispatch and after each dispatchEvent returns.
        return cannon;
    }

    public BuildingType getBuildingType() {
        return buildingType;
    }

    public BuildingData getBuildingData() {
        return buildingData;
    }
}
