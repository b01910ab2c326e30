/*
 * Broadcasts an enemy stealing coins from a harvester, either at a steal rate or as an instant
 * deactivation flag. Two public entry points feed one private dispatch that fills a shared static
 * instance, dispatches it, then nulls both entities. The rate and flag are not cleared and keep
 * their last values until the next call.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

public class EnemyStealCoinsEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity enemy, Entity harvester, float stealAmountRate) {
        // Normal steal: passes the given rate with deactivateInstantly false.
        dispatch(eventManager, enemy, harvester, stealAmountRate, false);
    }

    public static void dispatchInstantDeactivation(EventManager eventManager, Entity enemy, Entity harvester) {
        // Instant deactivation: the rate is fixed at 0 and deactivateInstantly is true, so
        // listeners can branch on the flag instead of the rate.
        dispatch(eventManager, enemy, harvester, 0.0f, true);
    }

    /**
     * Every field is written before dispatchEvent, so a normal steal after an instant one resets
     * the flag to false and does not carry it over.
     */
    private static void dispatch(EventManager eventManager, Entity enemy, Entity harvester,
                                 float stealAmountRate, boolean deactivateInstantly) {
        inst.enemy = enemy;
        inst.harvester = harvester;
        inst.stealAmountRate = stealAmountRate;
        inst.deactivateInstantly = deactivateInstantly;
        // Listeners must read enemy and harvester during this call, since both are cleared once it
        // returns.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.enemy = null;
        inst.harvester = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final EnemyStealCoinsEvent inst = new EnemyStealCoinsEvent();

    private Entity enemy;
    private Entity harvester;
    private float stealAmountRate;
    private boolean deactivateInstantly;

    // *********************************** Getters **********************************

    public Entity getEnemy() {
        return enemy;
    }

    public Entity getHarvester() {
        return harvester;
    }

    public float getStealAmountRate() {
        return stealAmountRate;
    }

    public boolean isDeactivateInstantly() {
        return deactivateInstantly;
    }
}
