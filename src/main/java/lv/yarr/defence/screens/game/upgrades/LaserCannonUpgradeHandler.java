/*
 * Builds the upgrade handlers for one laser cannon building entity. The constructor casts the
 * building data to LaserCannonData and maps each LaserCannonUpgradeType constant to a module
 * handler. Each handler pairs the Upgrade from the entity's LaserCannonComponent with the laser
 * cannon technology's UpgradeData for that type. Purchases go through the nested handler to the
 * game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.LaserCannonData;
import lv.yarr.defence.data.LaserCannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;

public class LaserCannonUpgradeHandler extends UpgradeHandler<LaserCannonUpgradeType> {

    public LaserCannonUpgradeHandler(final GameContext ctx, final Entity building) {
        super(ctx, building, UpgradeTarget.LASER_CANNON);
        // Throws ClassCastException if the entity's building data is not LaserCannonData.
        LaserCannonData data = (LaserCannonData) getBuildingData();
        LaserCannonComponent cannonComponent = LaserCannonComponent.get(building);
        for (LaserCannonUpgradeType upgradeType : LaserCannonUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case DURATION:
                    upgrade = cannonComponent.getDurationUpgrade();
                    break;
                case DAMAGE:
                    upgrade = cannonComponent.getDamageUpgrade();
                    break;
                case RANGE:
                    upgrade = cannonComponent.getRangeUpgrade();
                    break;
                // Every constant must reach a case; one left unmapped makes construction throw
                // instead of quietly lacking a handler.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<LaserCannonUpgradeType> handler = new LaserCannonModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.LASER_CANNON).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class LaserCannonModuleUpgradeHandler extends ModuleUpgradeHandler<LaserCannonUpgradeType> {

        private final LaserCannonData data;

        public LaserCannonModuleUpgradeHandler(LaserCannonData data, UpgradeData<LaserCannonUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
