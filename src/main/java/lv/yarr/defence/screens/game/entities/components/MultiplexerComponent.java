package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

/**
 * Multiplexer building: boosts the performance rate of neighbouring buildings by its power. The
 * base power comes from the buildings info; the effective power is set by MultiplexerController
 * and is 1 (no boost) while the building is deactivated or under construction, and until the
 * controller first sets it.
 */
public class MultiplexerComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<MultiplexerComponent> mapper = ComponentMapper.getFor(MultiplexerComponent.class);

    public static MultiplexerComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private float baseMultiplexPower;
    private float power = 1f;

    private Upgrade powerUpgrade;

    public MultiplexerComponent() {}

    public MultiplexerComponent init(float baseMultiplexPower) {
        this.baseMultiplexPower = baseMultiplexPower;
        return this;
    }

    public MultiplexerComponent initUpgrades(Upgrade powerUpgrade) {
        this.powerUpgrade = powerUpgrade;
        return this;
    }

    public float getBaseMultiplexPower() {
        return baseMultiplexPower;
    }

    public Upgrade getPowerUpgrade() {
        return powerUpgrade;
    }

    /**
     * Multiplier applied to neighbours' performance rate.
     */
    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    @Override
    public void reset() {
        baseMultiplexPower = 0f;
        power = 1f;
        powerUpgrade = null;
    }
}
