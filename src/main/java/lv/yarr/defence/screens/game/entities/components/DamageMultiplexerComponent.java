/*
 * Pooled Ashley component holding a base multiplex power from init, a current power set separately
 * and the Upgrade tied to that power. The base and current values are independent; setPower alone
 * changes the current one.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class DamageMultiplexerComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<DamageMultiplexerComponent> mapper = ComponentMapper.getFor(DamageMultiplexerComponent.class);

    private float baseMultiplexPower;
    /**
     * 0 until setPower is called; init does not copy the base value into it.
     */
    private float multiplexPower;

    private Upgrade powerUpgrade;

    public static DamageMultiplexerComponent get(Entity e) {
        return mapper.get(e);
    }

    public DamageMultiplexerComponent init(float baseMultiplexPower) {
        this.baseMultiplexPower = baseMultiplexPower;

        return this;
    }

    /**
     * A separate chainable step from init, so the upgrade stays null unless it is called.
     */
    public DamageMultiplexerComponent initUpgrades(Upgrade powerUpgrade) {
        this.powerUpgrade = powerUpgrade;

        return this;
    }

    public float getBaseMultiplexPower() {
        return baseMultiplexPower;
    }

    public void setPower(float multiplexPower) {
        this.multiplexPower = multiplexPower;
    }

    public float getPower() {
        return multiplexPower;
    }

    public Upgrade getPowerUpgrade() {
        return powerUpgrade;
    }

    @Override
    public void reset() {

    }
}
