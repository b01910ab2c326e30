/*
 * Holds three upgrade references (speed, damage, range) and a cooldown for an entity. It has no
 * cartridge, ammo or base values. initUpgrades stores the upgrades and returns this. The cooldown
 * changes only through setCooldown, or through changeCooldown, which adds a signed delta.
 */
package lv.yarr.defence.screens.game.entities.components.cannon;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class RocketCannonComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<RocketCannonComponent> mapper = ComponentMapper.getFor(RocketCannonComponent.class);

    public static RocketCannonComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    private Upgrade speedUpgrade;
    private Upgrade damageUpgrade;
    private Upgrade rangeUpgrade;

    private float cooldown;

    public RocketCannonComponent initUpgrades(Upgrade speedUpgrade, Upgrade damageUpgrade, Upgrade rangeUpgrade) {
        this.speedUpgrade = speedUpgrade;
        this.damageUpgrade = damageUpgrade;
        this.rangeUpgrade = rangeUpgrade;
        return this;
    }

    public void setCooldown(float cooldown) {
        this.cooldown = cooldown;
    }

    /**
     * From 1.0, changeCooldown(-0.25f) gives 0.75, and nothing stops it going below zero.
     */
    public void changeCooldown(float changeValue) {
        this.setCooldown(cooldown + changeValue);
    }

    public Upgrade getSpeedUpgrade() {
        return speedUpgrade;
    }

    public Upgrade getDamageUpgrade() {
        return damageUpgrade;
    }

    public Upgrade getRangeUpgrade() {
        return rangeUpgrade;
    }

    public float getCooldown() {
        return cooldown;
    }

    /**
     * Clears the upgrades and the cooldown, so a reused instance starts ready, with no upgrades
     * until initUpgrades is called.
     */
    @Override
    public void reset() {
        speedUpgrade = null;
        damageUpgrade = null;
        rangeUpgrade = null;
        cooldown = 0;
    }
}
