/*
 * Base for per-building upgrade handlers. It keeps the game context, the building entity, its
 * BuildingData read once from BuildingComponent, and a target tag. Subclass constructors fill
 * handlers with one ModuleUpgradeHandler per upgrade type. It also computes the refund for selling
 * the building and removes it.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.utils.ObjectMap;

import lv.yarr.defence.App;
import lv.yarr.defence.data.BuildingData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;

public abstract class UpgradeHandler<T> {

    private final GameContext ctx;
    private final Entity building;
    private final BuildingData buildingData;
    private final UpgradeTarget upgradeTarget;

    /**
     * Empty while this constructor runs; subclass constructors fill it after super returns.
     */
    protected final ObjectMap<T, ModuleUpgradeHandler> handlers = new ObjectMap<>();

    protected UpgradeHandler(GameContext ctx, Entity building, UpgradeTarget upgradeTarget) {
        this.ctx = ctx;
        this.building = building;
        this.buildingData = BuildingComponent.get(building).getBuildingData();
        this.upgradeTarget = upgradeTarget;
    }

    public UpgradeTarget getUpgradeTarget() {
        return upgradeTarget;
    }

    /**
     * Refund is 80% of the money spent when the building has upgrades, otherwise all of it, and
     * never below 1. Spending 500 with upgrades returns 400, and spending 0 returns 1.
     */
    public double getRemoveValue() {
        if (buildingData.isHasUpgrades()) {
            return Math.max(1d, buildingData.getMoneySpendOn() * 0.8f);
        } else {
            return Math.max(1d, buildingData.getMoneySpendOn());
        }
    }

    public ModuleUpgradeHandler getModuleUpgradeHandler(T type) {
        return handlers.get(type);
    }

    public ObjectMap<T, ModuleUpgradeHandler> getModuleUpgradeHandlers() {
        return handlers;
    }

    /**
     * Refunds through the game logic first, then takes the entity out of the engine.
     */
    public void remove() {
        App.inst().getGameLogic().removeBuilding(buildingData, getRemoveValue());
        ctx.getEngine().removeEntity(building);
    }

    public BuildingData getBuildingData() {
        return buildingData;
    }

    public Entity getBuilding() {
        return building;
    }

}
