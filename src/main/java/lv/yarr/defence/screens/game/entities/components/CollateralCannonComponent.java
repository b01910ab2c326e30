/*
 * Pooled Ashley component for a cannon that shoots on a countdown. init stores base cooldown,
 * damage and range, and initUpgrades stores the three related Upgrade objects. The current range
 * and cooldown are set apart from these with setRange and setCooldown. Firing works as a cycle:
 * readyToShoot checks for zero, cooldown() reloads the timer, and subtractCooldownTime counts it
 * back down toward zero.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class CollateralCannonComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<CollateralCannonComponent> mapper = ComponentMapper.getFor(CollateralCannonComponent.class);

    private float baseShotCooldown;
    /**
     * The cooldown currently applied, separate from baseShotCooldown; it is 0 until setCooldown is
     * called, so cooldown() then leaves the cannon ready at once.
     */
    private float cooldown;
    private float cooldownTimeRemained;
    private float range;
    private float baseDamage;
    private float baseRange;

    private Upgrade cooldownUpgrade;
    private Upgrade damageUpgrade;
    private Upgrade rangeUpgrade;

    public static CollateralCannonComponent get(Entity e) {
        return mapper.get(e);
    }

    public CollateralCannonComponent init(float baseShotCooldown, float baseDamage, float baseRange) {
        this.baseShotCooldown = baseShotCooldown;
        this.baseDamage = baseDamage;
        this.baseRange = baseRange;

        return this;
    }

    public CollateralCannonComponent initUpgrades(Upgrade damageUpgrade, Upgrade rangeUpgrade, Upgrade cooldownUpgrade) {
        this.damageUpgrade = damageUpgrade;
        this.rangeUpgrade = rangeUpgrade;
        this.cooldownUpgrade = cooldownUpgrade;

        return this;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setCooldown(float cooldown) {
        this.cooldown = cooldown;
    }

    public void subtractCooldownTime(float time) {
        // Clamping to 0 matters because readyToShoot tests exact equality: 0.3 remaining minus 0.5
        // becomes 0, not -0.2.
        this.cooldownTimeRemained = Math.max(0, this.cooldownTimeRemained - time);
    }

    public void cooldown() {
        this.cooldownTimeRemained = cooldown;
    }

    public boolean readyToShoot() {
        // A new instance has 0 remaining, so it can fire on the first check.
        return cooldownTimeRemained == 0;
    }

    public float getBaseShotCooldown() {
        return baseShotCooldown;
    }

    public float getRange() {
        return range;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public float getBaseRange() {
        return baseRange;
    }

    public Upgrade getCooldownUpgrade() {
        return cooldownUpgrade;
    }

    public Upgrade getDamageUpgrade() {
        return damageUpgrade;
    }

    public Upgrade getRangeUpgrade() {
        return rangeUpgrade;
    }

    @Override
    public void reset() {

    }
}
