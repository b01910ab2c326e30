/*
 * Builds the upgrade handlers for one rocket cannon building entity. The constructor casts the
 * building data to RocketCannonData and maps each RocketCannonUpgradeType constant to a module
 * handler. Each handler pairs the Upgrade from the entity's RocketCannonComponent with the rocket
 * cannon technology's UpgradeData for that type. Purchases run through the nested handler into the
 * game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.RocketCannonData;
import lv.yarr.defence.data.RocketCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;

public class RocketCannonUpgradeHandler extends UpgradeHandler<RocketCannonUpgradeType> {

    public RocketCannonUpgradeHandler(final GameContext ctx, final Entity building) {
        super(ctx, building, UpgradeTarget.ROCKET_CANNON);
        // Throws ClassCastException if the entity's building data is not RocketCannonData.
        RocketCannonData data = (RocketCannonData) getBuildingData();
        RocketCannonComponent cannonComponent = RocketCannonComponent.get(building);
        for (RocketCannonUpgradeType upgradeType : RocketCannonUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case SPEED:
                    upgrade = cannonComponent.getSpeedUpgrade();
                    break;
                case DAMAGE:
                    upgrade = cannonComponent.getDamageUpgrade();
                    break;
                case RANGE:
                    upgrade = cannonComponent.getRangeUpgrade();
                    break;
                // Any constant other than SPEED, DAMAGE or RANGE makes construction throw, so each
                // new type needs a case.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<RocketCannonUpgradeType> handler = new RocketCannonModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.ROCKET_CANNON).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class RocketCannonModuleUpgradeHandler extends ModuleUpgradeHandler<RocketCannonUpgradeType> {

        private final RocketCannonData data;

        public RocketCannonModuleUpgradeHandler(RocketCannonData data, UpgradeData<RocketCannonUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
