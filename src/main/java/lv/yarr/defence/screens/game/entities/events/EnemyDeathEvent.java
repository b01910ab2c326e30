/*
 * Broadcasts an enemy's death with its entity, through one shared static instance whose enemy
 * field is set only while dispatchEvent runs.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemyDeathEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity enemy) {
        inst.enemy = enemy;
        // After this returns, enemy is nulled, so getEnemy returns null and the static instance
        // holds no entity.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.enemy = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemyDeathEvent inst = new EnemyDeathEvent();

    private Entity enemy;

    // *********************************** Getters **********************************

    public Entity getEnemy() {
        return enemy;
    }

}
