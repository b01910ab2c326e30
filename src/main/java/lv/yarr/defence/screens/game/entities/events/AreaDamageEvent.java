/*
 * Broadcasts a circular area hit through the event manager: a centre, radius, damage, damage type,
 * an animation flag and optional freeze rate and duration. Both dispatch overloads write into one
 * shared static instance and dispatch that same object, so listeners should read the values while
 * handling it. No field is cleared after dispatch, so the getters return the previous call's
 * values until the next one.
 */
package lv.yarr.defence.screens.game.entities.events;

import com.soldatix.common.eventmanager.EventInfo;
import com.soldatix.common.eventmanager.EventManager;

import lv.yarr.defence.screens.game.data.DamageType;

public class AreaDamageEvent implements EventInfo {

    public static void dispatch(EventManager eventManager, float x, float y, float radius, float damage,
                                boolean animate, DamageType damageType)
    {
        // Non-freezing area hit: delegates to the full overload with freeze rate and freeze
        // duration both 0.
        dispatch(eventManager, x, y, radius, damage, animate, damageType, 0.0f, 0.0f);
    }

    public static void dispatch(EventManager eventManager, float x, float y, float radius, float damage,
                                boolean animate, DamageType damageType, float freezeRate, float freezeDuration)
    {
        // Every field is written before dispatchEvent, so no value from an earlier call leaks into
        // this one.
        inst.x = x;
        inst.y = y;
        inst.radius = radius;
        inst.damage = damage;
        inst.freezeRate = freezeRate;
        inst.freezeDuration = freezeDuration;
        inst.animate = animate;
        inst.damageType = damageType;
        // Nothing is nulled after this call, unlike the entity-carrying events, so damageType
        // stays referenced by the static instance.
        eventManager.dispatchEvent(inst);
    }

    // ************************* Attributes (instance) ****************************

    private static final AreaDamageEvent inst = new AreaDamageEvent();

    private float x;
    private float y;
    private float radius;
    private float damage;
    private float freezeRate;
    private float freezeDuration;
    private boolean animate;
    private DamageType damageType;

    // *********************************** Getters **********************************

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getRadius() {
        return radius;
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
