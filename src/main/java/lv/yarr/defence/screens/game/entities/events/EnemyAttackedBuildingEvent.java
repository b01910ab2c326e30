/*
 * Broadcasts that an enemy hit a building for some damage, through one shared static instance. The
 * two entity fields are nulled after dispatch, but damage is not, so getDamage keeps the last
 * amount sent.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemyAttackedBuildingEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity enemy, Entity building, float damage) {
        inst.enemy = enemy;
        inst.building = building;
        inst.damage = damage;
        // Listeners must read enemy and building during this call, since both are cleared once it
        // returns.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.enemy = null;
        inst.building = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemyAttackedBuildingEvent inst = new EnemyAttackedBuildingEvent();

    private Entity enemy;
    private Entity building;
    private float damage;

    // ************************** Getters *************************

    public Entity getEnemy() {
        return enemy;
    }

    public Entity getBuilding() {
        return building;
    }

    public float getDamage() {
        return damage;
    }
}
