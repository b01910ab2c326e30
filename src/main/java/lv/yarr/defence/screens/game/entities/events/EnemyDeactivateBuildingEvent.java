/*
 * Broadcasts that an enemy deactivated a building for a duration, through one shared static
 * instance. The two entity fields are nulled after dispatch, but duration keeps the last value
 * sent until the next call.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemyDeactivateBuildingEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity enemy, Entity building, float duration) {
        inst.enemy = enemy;
        inst.building = building;
        inst.duration = duration;
        // Listeners must read enemy and building during this call, since both are cleared once it
        // returns.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.enemy = null;
        inst.building = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemyDeactivateBuildingEvent inst = new EnemyDeactivateBuildingEvent();

    private Entity enemy;
    private Entity building;
    private float duration;

    // ************************** Getters *************************

    public Entity getEnemy() {
        return enemy;
    }

    public Entity getBuilding() {
        return building;
    }

    public float getDuration() {
        return duration;
    }
}
