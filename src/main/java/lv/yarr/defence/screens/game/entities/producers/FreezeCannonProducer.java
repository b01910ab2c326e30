/*
 * Builds a freeze cannon entity from save data. It places a base sprite on the tile one column
 * right of the saved coordinate and attaches a building component with the constant building HP.
 * It restores the range, speed and power upgrades to their saved levels. Those upgrades go both to
 * a FreezeCannonComponent, whose base values mix constants with the shared buildings info, and to
 * an HP auto-upgrade component. A GeneralCannonComponent records the building type, and the entity
 * is returned without being added to the engine here.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.GameMath;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.BuildingHpAutoUpgrader;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingHpAutoUpgradeComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.info.FreezeCannonInfo;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class FreezeCannonProducer {

    /**
     * One evaluator shared by every freeze cannon; it hands the building component and target
     * level to GameMath.getCannonMaxHp to get the max HP.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent bldComponent, int targetLvl) {
            return GameMath.getCannonMaxHp(bldComponent, targetLvl);
        }
    };

    public static Entity create(GameContext context, FreezeCannonData data) {
        PooledEngine engine = context.getEngine();
        Entity entity = engine.createEntity();

        TileLayerRenderSystem tileLayerSystem = engine.getSystem(TileLayerRenderSystem.class);
        // Node one column right of the saved coordinate; e.g. saved (5, 2) reads node (6, 2).
        TileLayerRenderSystem.TileNode node = tileLayerSystem.getNode(data.getX() + 1, data.getY());

        DrawableUtils.initRegion(context, entity, "game", "cannon-base1");
        PositionComponent.get(entity).set(node.x, node.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        entity.add(EntityUtils.component(context, BuildingComponent.class)
                .init(data, Const.BUILDING_HP, Const.BUILDING_HP));

        // Each upgrade gets its first price, its price multiplier and the shared maximum count,
        // then its current level from the save.
        Upgrade rangeUpgrade = new Upgrade(Const.UpgradePrices.Freeze.FREEZE_CANON_RANGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Freeze.FREEZE_CANON_RANGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rangeUpgrade.setCurrentLevel(data.getRangeUpgradeLvl());

        Upgrade speedUpgrade = new Upgrade(Const.UpgradePrices.Freeze.FREEZE_CANON_SPEED_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Freeze.FREEZE_CANON_SPEED_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        speedUpgrade.setCurrentLevel(data.getSpeedUpgradeLvl());

        Upgrade powerUpgrade = new Upgrade(Const.UpgradePrices.Freeze.FREEZE_CANON_POWER_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Freeze.FREEZE_CANON_POWER_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        powerUpgrade.setCurrentLevel(data.getPowerUpgradeLvl());

        FreezeCannonInfo info = context.getBuildingsInfo().freezeCannon;

        FreezeCannonComponent fcComponent = EntityUtils.component(context, FreezeCannonComponent.class);
        entity.add(fcComponent);
        {
            fcComponent.initUpgrades(speedUpgrade, rangeUpgrade, powerUpgrade);
            // Cooldown and cartridge capacity come from Const. Base damage and freeze power come
            // from the freeze cannon entry of the context's buildings info.
            fcComponent.initBase(Const.FreezeCannon.BASE_CARTRIDGE_COOLDOWN, info.baseDmg, Const.FreezeCannon.BASE_CARTRIDGE_CAPACITY, info.baseFreezePower);
        }
        entity.add(EntityUtils.component(context, GeneralCannonComponent.class)
                .init(data.getBuildingType()));

        BuildingHpAutoUpgradeComponent hpAutoUpgradeComponent = EntityUtils.component(context, BuildingHpAutoUpgradeComponent.class);
        {
            // The auto-upgrade starts at level 4 and uses the shared evaluator to get max HP for a
            // target level.
            int hpStartLvl = 4;
            hpAutoUpgradeComponent.init(hpStartLvl, maxHpEvaluator);
            // The same three Upgrade objects given to the cannon component are registered here as
            // dependencies.
            hpAutoUpgradeComponent.addUpgradeDependency(rangeUpgrade);
            hpAutoUpgradeComponent.addUpgradeDependency(speedUpgrade);
            hpAutoUpgradeComponent.addUpgradeDependency(powerUpgrade);
        }
        entity.add(hpAutoUpgradeComponent);

        return entity;
    }
}
