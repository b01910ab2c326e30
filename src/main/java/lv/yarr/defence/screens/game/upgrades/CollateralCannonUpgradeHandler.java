/*
 * Builds the upgrade handlers for one collateral cannon building entity. The constructor casts the
 * building's data to CollateralCannonData and maps every CollateralCannonUpgradeType constant to a
 * module handler. Each handler pairs the Upgrade taken from the entity's CollateralCannonComponent
 * with the collateral cannon technology's UpgradeData for that type. Purchases go through the
 * nested handler to the game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.CollateralCannonData;
import lv.yarr.defence.data.CollateralCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.CollateralCannonComponent;

public class CollateralCannonUpgradeHandler extends UpgradeHandler<CollateralCannonUpgradeType> {

    public CollateralCannonUpgradeHandler(final GameContext ctx, final Entity building) {
        super(ctx, building, UpgradeTarget.COLLATERAL_CANNON);
        // Throws ClassCastException if the building data is of another kind.
        CollateralCannonData data = (CollateralCannonData) getBuildingData();
        CollateralCannonComponent cannonComponent = CollateralCannonComponent.get(building);
        // No enabled filter here: each constant must reach a case, otherwise the default branch
        // throws.
        for (CollateralCannonUpgradeType upgradeType : CollateralCannonUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case DAMAGE:
                    upgrade = cannonComponent.getDamageUpgrade();
                    break;
                case RANGE:
                    upgrade = cannonComponent.getRangeUpgrade();
                    break;
                case COOLDOWN:
                    upgrade = cannonComponent.getCooldownUpgrade();
                    break;
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }

            ModuleUpgradeHandler<CollateralCannonUpgradeType> handler = new CollateralCannonModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.COLLATERAL_CANNON).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class CollateralCannonModuleUpgradeHandler extends ModuleUpgradeHandler<CollateralCannonUpgradeType> {

        private final CollateralCannonData data;

        public CollateralCannonModuleUpgradeHandler(CollateralCannonData data, UpgradeData<CollateralCannonUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
