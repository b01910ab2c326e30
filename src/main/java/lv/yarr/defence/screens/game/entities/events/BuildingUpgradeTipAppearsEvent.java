/*
 * Broadcasts that an upgrade tip appeared for an entity, through one shared static instance whose
 * entity field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class BuildingUpgradeTipAppearsEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity entity) {
        inst.entity = entity;
        // Listeners must read the entity during this call, since the field is nulled right
        // afterward and getEntity then returns null.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.entity = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final BuildingUpgradeTipAppearsEvent inst = new BuildingUpgradeTipAppearsEvent();

    private Entity entity;

    // *********************************** Getters **********************************

    public Entity getEntity() {
        return entity;
    }

}
