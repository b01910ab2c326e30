/*
 * Creates a cannon building from saved CannonData: a sprite on a tile, building HP, four priced
 * upgrades restored to their saved levels, and base damage and range from the buildings config.
 * The same four Upgrade objects go both to the cannon component and to an HP auto-upgrade
 * component, so both see the same level changes. That component computes max HP through the shared
 * evaluator, which delegates to GameMath.getCannonMaxHp.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.CannonData;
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
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.info.CannonInfo;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class CannonProducer {

    /**
     * A single stateless evaluator shared by every cannon built here; it hands the building and a
     * max level to GameMath.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent buildingC, int maxLevel) {
            return GameMath.getCannonMaxHp(buildingC, maxLevel);
        }
    };

    public static Entity create(GameContext ctx, CannonData cannonData) {
        PooledEngine engine = ctx.getEngine();
        Entity cannonEntity = engine.createEntity();

        // As with the base, the tile column is shifted one to the right of the saved x, and the
        // node's x and y become the entity position.
        TileLayerRenderSystem.TileNode node = engine.getSystem(TileLayerRenderSystem.class).getNode(cannonData.getX() + 1, cannonData.getY());

        // Drawable
        DrawableUtils.initRegion(ctx, cannonEntity, "game", "cannon-base1");
        PositionComponent.get(cannonEntity).set(node.x, node.y);
        RenderLayerComponent.get(cannonEntity).setLayer(RenderLayers.BUILDINGS);

        // Current and max HP both start at Const.BUILDING_HP.
        BuildingComponent buildingComp = EntityUtils.component(ctx, BuildingComponent.class).init(cannonData, Const.BUILDING_HP, Const.BUILDING_HP);
        cannonEntity.add(buildingComp);

        // Each Upgrade takes a first price, a price multiplier and the shared maximum count, and
        // is then set to the level saved in CannonData.
        Upgrade damageUpgrade = new Upgrade(Const.UpgradePrices.Cannon.CANON_DMG_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Cannon.CANON_DMG_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        damageUpgrade.setCurrentLevel(cannonData.getDamageUpgradeLvl());
        Upgrade rangeUpgrade = new Upgrade(Const.UpgradePrices.Cannon.CANON_RANGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Cannon.CANON_RANGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rangeUpgrade.setCurrentLevel(cannonData.getRangeUpgradeLvl());
        // The saved speed level restores the rate upgrade.
        Upgrade rateUpgrade = new Upgrade(Const.UpgradePrices.Cannon.CANON_SPEED_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Cannon.CANON_SPEED_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rateUpgrade.setCurrentLevel(cannonData.getSpeedUpgradeLvl());
        // The saved cartridge level restores the special upgrade.
        Upgrade specialUpgrade = new Upgrade(Const.UpgradePrices.Cannon.CANON_CARTRIDGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Cannon.CANON_CARTRIDGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        specialUpgrade.setCurrentLevel(cannonData.getCartridgeUpgradeLvl());

        CannonInfo cannonInfo = ctx.getBuildingsInfo().cannon;

        CannonComponent cannonComp = EntityUtils.component(ctx, CannonComponent.class);
        // The component is added before its init calls. initUpgrades takes the order rate, damage,
        // range, special, which differs from the order the upgrades were built in above.
        cannonEntity.add(cannonComp);
        cannonComp.initUpgrades(rateUpgrade, damageUpgrade, rangeUpgrade, specialUpgrade);
        // Cartridge cooldown and capacity come from Const, while base damage and range come from
        // the buildings config.
        cannonComp.initBase(Const.Cannon.BASE_CARTRIDGE_COOLDOWN, cannonInfo.baseDmg, cannonInfo.baseRange, Const.Cannon.BASE_CARTRIDGE_CAPACITY);
        cannonEntity.add(EntityUtils.component(ctx, GeneralCannonComponent.class).init(cannonData.getBuildingType()));

        // Uses the shared maxHpEvaluator, so max HP comes from GameMath.getCannonMaxHp.
        BuildingHpAutoUpgradeComponent hpAutoUpgradeC = EntityUtils.component(ctx, BuildingHpAutoUpgradeComponent.class).init(5, maxHpEvaluator);
        // The chain registers all four upgrade objects that the cannon component also holds.
        hpAutoUpgradeC.addUpgradeDependency(damageUpgrade)
                .addUpgradeDependency(rangeUpgrade)
                .addUpgradeDependency(rateUpgrade)
                .addUpgradeDependency(specialUpgrade);
        cannonEntity.add(hpAutoUpgradeC);

        return cannonEntity;
    }

}
