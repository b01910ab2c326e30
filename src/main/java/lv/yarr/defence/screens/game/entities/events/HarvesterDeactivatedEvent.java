/*
 * Broadcasts that a harvester was deactivated, through one shared static instance whose harvester
 * field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class HarvesterDeactivatedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity harvester) {
        inst.harvester = harvester;
        // After this returns, harvester is nulled, so getHarvester returns null and the static
        // instance holds no entity.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.harvester = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final HarvesterDeactivatedEvent inst = new HarvesterDeactivatedEvent();

    private Entity harvester;

    // *********************************** Getters **********************************

    public Entity getHarvester() {
        return harvester;
    }
}
