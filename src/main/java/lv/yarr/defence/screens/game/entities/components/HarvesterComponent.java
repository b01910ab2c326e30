/*
 * Stores an entity's coin output state: base production speed and capacity from initBase, capacity
 * and production upgrades from initUpgrades, and a running coin total. maxCapacity and
 * productionSpeed are only written through their setters, so whatever calls them computes the
 * effective values. Both init methods return this, so a new instance can be set up in one chained
 * expression.
 */
package lv.yarr.defence.screens.game.entities.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.Pool;

import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class HarvesterComponent implements Component, Pool.Poolable {

    /**
     * get asks this mapper for the component by type and returns null when the entity lacks it.
     */
    public static final ComponentMapper<HarvesterComponent> mapper = ComponentMapper.getFor(HarvesterComponent.class);

    public static HarvesterComponent get(Entity entity) {
        //noinspection unchecked
        return mapper.get(entity);
    }

    private float baseProductionSpeed;
    private float baseCapacity;
    private Upgrade capacityUpgrade;
    private Upgrade productionUpgrade;

    private double coinsProduced;
    private double maxCapacity;
    private double productionSpeed;

    public HarvesterComponent() {
    }

    public HarvesterComponent initBase(float baseProductionSpeed, float baseCapacity) {
        this.baseProductionSpeed = baseProductionSpeed;
        this.baseCapacity = baseCapacity;
        return this;
    }

    public HarvesterComponent initUpgrades(Upgrade capacityUpgrade, Upgrade productionUpgrade) {
        this.capacityUpgrade = capacityUpgrade;
        this.productionUpgrade = productionUpgrade;
        return this;
    }

    /**
     * Nothing here caps the total against maxCapacity, and a negative delta lowers it.
     */
    public void addCoinsProduced(double coinsDelta) {
        setCoinsProduced(coinsProduced + coinsDelta);
    }

    public void setCoinsProduced(double coinsProduced) {
        this.coinsProduced = coinsProduced;
    }

    public void setMaxCapacity(double maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public void setProductionSpeed(double productionSpeed) {
        this.productionSpeed = productionSpeed;
    }

    /**
     * Only the coin total and the two upgrade references are cleared; base values, maxCapacity and
     * productionSpeed keep their numbers until the next init or setter call.
     */
    @Override
    public void reset() {
        coinsProduced = 0;
        capacityUpgrade = null;
        productionUpgrade = null;
    }

    public Upgrade getCapacityUpgrade() {
        return capacityUpgrade;
    }

    public Upgrade getProductionUpgrade() {
        return productionUpgrade;
    }

    public float getBaseProductionSpeed() {
        return baseProductionSpeed;
    }

    public float getBaseCapacity() {
        return baseCapacity;
    }

    public double getProductionSpeed() {
        return productionSpeed;
    }

    public double getMaxCapacity() {
        return maxCapacity;
    }

    public double getCoinsProduced() {
        return coinsProduced;
    }
}
