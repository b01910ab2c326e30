/*
 * Creates a collateral cannon building from saved CollateralCannonData, following the regular
 * cannon's pattern with three upgrades instead of four. Base cooldown, damage and range come from
 * the buildings config, and upgrade levels are restored from the data. The same Upgrade objects
 * are shared by the cannon component and the HP auto-upgrade component. Here the components are
 * set up before the drawable, the reverse of the regular cannon producer.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.CollateralCannonData;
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
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.info.CollateralCannonInfo;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class CollateralCannonProducer {

    /**
     * Same evaluator body as in CannonProducer, so both cannon kinds compute max HP with
     * GameMath.getCannonMaxHp.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent buildingC, int maxLevel) {
            return GameMath.getCannonMaxHp(buildingC, maxLevel);
        }
    };

    public static Entity create(GameContext ctx, CollateralCannonData cannonData) {
        PooledEngine engine = ctx.getEngine();
        Entity cannonEntity = engine.createEntity();

        // The tile column is shifted one to the right of the saved x, as for the other buildings.
        TileLayerRenderSystem.TileNode node = engine.getSystem(TileLayerRenderSystem.class).getNode(cannonData.getX() + 1, cannonData.getY());

        CollateralCannonInfo cannonInfo = ctx.getBuildingsInfo().collateralCannon;

        // Component
        BuildingComponent buildingComp = EntityUtils.component(ctx, BuildingComponent.class).init(cannonData, Const.BUILDING_HP, Const.BUILDING_HP);
        cannonEntity.add(buildingComp);

        CollateralCannonComponent cannonComp = EntityUtils.component(ctx, CollateralCannonComponent.class);
        // Base stats are set first and upgrades are attached next; the component is added to the
        // entity only after both.
        cannonComp.init(cannonInfo.baseCooldown, cannonInfo.baseDmg, cannonInfo.baseRange);

        // Prices come from the collateral constants, and the cap is the same UPGRADE_COUNT_MAX the
        // regular cannon uses.
        Upgrade damageUpgrade = new Upgrade(Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_DMG_UPGRADE_FIRST_PRICE, Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_DMG_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        damageUpgrade.setCurrentLevel(cannonData.getDmgUpgradeLvl());
        Upgrade rateUpgrade = new Upgrade(Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_COOLDOWN_UPGRADE_FIRST_PRICE, Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_COOLDOWN_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        // The saved cooldown level restores the rate upgrade.
        rateUpgrade.setCurrentLevel(cannonData.getCooldownUpgradeLvl());
        Upgrade rangeUpgrade = new Upgrade(Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_RANGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.CollateralCannon.COLLATERAL_CANNON_RANGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rangeUpgrade.setCurrentLevel(cannonData.getRangeUpgradeLvl());
        // The argument order is damage, range, rate, which differs both from the build order here
        // and from the regular cannon's rate-first order.
        cannonComp.initUpgrades(damageUpgrade, rangeUpgrade, rateUpgrade);
        cannonEntity.add(cannonComp);

        // Drawable
        DrawableUtils.initRegion(ctx, cannonEntity, "game", "cannon-base2");
        PositionComponent.get(cannonEntity).set(node.x, node.y);
        RenderLayerComponent.get(cannonEntity).setLayer(RenderLayers.BUILDINGS);

        // Tagged with the building type from the data, as the regular cannon is.
        cannonEntity.add(EntityUtils.component(ctx, GeneralCannonComponent.class).init(cannonData.getBuildingType()));

        // Auto HP upgrade
        BuildingHpAutoUpgradeComponent hpAutoUpgradeC = EntityUtils.component(ctx, BuildingHpAutoUpgradeComponent.class).init(4, maxHpEvaluator);
        // Registers each of the three upgrades; the regular cannon's special cartridge upgrade has
        // no counterpart here.
        hpAutoUpgradeC.addUpgradeDependency(damageUpgrade)
                .addUpgradeDependency(rangeUpgrade)
                .addUpgradeDependency(rateUpgrade);
        cannonEntity.add(hpAutoUpgradeC);

        return cannonEntity;
    }

}
