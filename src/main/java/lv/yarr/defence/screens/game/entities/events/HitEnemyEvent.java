/*
 * Broadcasts a hit on one enemy, with damage, damage type, an animation flag and optional freeze
 * rate and duration. Both dispatch overloads write into one shared static instance and dispatch
 * it. Afterward only the enemy is nulled, so damage, freeze values, the flag and the damage type
 * keep the last values sent.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.badlogic.ashley.core.Entity;
import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.data.DamageType;

public class HitEnemyEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, Entity enemy, float damage, boolean animate, DamageType damageType) {
        // Non-freezing hit: delegates to the full overload with freeze rate and freeze duration
        // both 0.
        dispatch(eventManager, enemy, damage, animate, damageType, 0.0f, 0.0f);
    }

    public static void dispatch(EventManager eventManager, Entity enemy, float damage, boolean animate, DamageType damageType,
                                float freezeRate, float freezeDuration)
    {
        // Every field is written before dispatchEvent, so freeze values from an earlier freezing
        // hit never carry over into a plain one.
        inst.enemy = enemy;
        inst.damage = damage;
        inst.freezeRate = freezeRate;
        inst.freezeDuration = freezeDuration;
        inst.animate = animate;
        inst.damageType = damageType;
        // Listeners must read the enemy during this call, since it is cleared once the call
        // returns.
        eventManager.dispatchEvent(inst);

        // Cleanup
        inst.enemy = null;
    }

    // ************************* Attributes (instance) ****************************

    private static final HitEnemyEvent inst = new HitEnemyEvent();

    private Entity enemy;
    private float damage;
    private float freezeRate;
    private float freezeDuration;
    private boolean animate;
    private DamageType damageType;

    // ************************** Getters *************************

    public Entity getEnemy() {
        return enemy;
    }

    public float getDamage() {
        return damage;
    }

    public float getFreezeRate() {
        return freezeRate;
    }

    public float getFreezeDuration() {
        return freezeDuration;
    }

    public boolean isAnimate() {
        return animate;
    }

    public DamageType getDamageType() {
        return damageType;
    }
}
