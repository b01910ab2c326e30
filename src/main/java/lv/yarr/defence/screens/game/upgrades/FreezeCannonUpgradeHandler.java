/*
 * Builds the upgrade handlers for one freeze cannon building entity. The constructor casts the
 * building data to FreezeCannonData and maps each FreezeCannonUpgradeType constant to a module
 * handler. Each handler combines the Upgrade from the entity's FreezeCannonComponent with the
 * freeze cannon technology's UpgradeData for that type. Purchases run through the nested handler
 * into the game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.FreezeCannonData;
import lv.yarr.defence.data.FreezeCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;

public class FreezeCannonUpgradeHandler extends UpgradeHandler<FreezeCannonUpgradeType> {

    public FreezeCannonUpgradeHandler(final GameContext ctx, final Entity building) {
        super(ctx, building, UpgradeTarget.FREEZE_CANNON);
        // Throws ClassCastException if the entity's building data is not FreezeCannonData.
        FreezeCannonData data = (FreezeCannonData) getBuildingData();
        FreezeCannonComponent cannonComponent = FreezeCannonComponent.get(building);
        for (FreezeCannonUpgradeType upgradeType : FreezeCannonUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case SPEED:
                    upgrade = cannonComponent.getSpeedUpgrade();
                    break;
                case RANGE:
                    upgrade = cannonComponent.getRangeUpgrade();
                    break;
                // POWER reads the component's freeze power upgrade, not a getter named after the
                // constant.
                case POWER:
                    upgrade = cannonComponent.getFreezePowerUpgrade();
                    break;
                // Any constant without a case above makes construction throw, so each new type
                // needs a case here.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<FreezeCannonUpgradeType> handler = new FreezeCannonModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.FREEZE_CANNON).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class FreezeCannonModuleUpgradeHandler extends ModuleUpgradeHandler<FreezeCannonUpgradeType> {

        private final FreezeCannonData data;

        public FreezeCannonModuleUpgradeHandler(FreezeCannonData data, UpgradeData<FreezeCannonUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
