/*
 * Broadcasts an enemy path change with the new target building, through one shared static instance
 * whose entity field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemyPathChangedEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity newTargetBuilding) {
        inst.targetBuilding = newTargetBuilding;
        eventManager.dispatchEvent(inst);
        // Nulled after dispatch, so getTargetBuilding gives the new target only during handling
        // and returns null afterward.
        inst.targetBuilding = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemyPathChangedEvent inst = new EnemyPathChangedEvent();

    private Entity targetBuilding;

    // *********************************** Getters **********************************

    public Entity getTargetBuilding() {
        return targetBuilding;
    }
}
