/*
 * Builds the upgrade handlers for one cannon building entity. The constructor casts the building's
 * data to CannonData and walks the enabled CannonUpgradeType constants. For each one it pairs the
 * matching Upgrade from the entity's CannonComponent with the cannon technology's UpgradeData for
 * that type, and stores the resulting module handler under the type. The nested handler sends each
 * purchase to the game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.CannonData;
import lv.yarr.defence.data.CannonUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;

public class CannonUpgradeHandler extends UpgradeHandler<CannonUpgradeType> {

    public CannonUpgradeHandler(final GameContext ctx, final Entity building) {
        super(ctx, building, UpgradeTarget.CANNON);
        // Throws ClassCastException if the entity's building data is not CannonData.
        CannonData data = (CannonData) getBuildingData();
        CannonComponent cannonComponent = CannonComponent.get(building);
        for (CannonUpgradeType upgradeType : CannonUpgradeType.values()) {
            // Disabled types get no entry, so getModuleUpgradeHandler returns null for them and
            // they never appear when the map is iterated.
            if (!upgradeType.enabled) continue;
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
                case CARTRIDGE:
                    upgrade = cannonComponent.getCartridgeUpgrade();
                    break;
                // Reached only by an enabled type that has no case above, so construction fails
                // until that type is given one.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<CannonUpgradeType> handler = new CannonModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.CANNON).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class CannonModuleUpgradeHandler extends ModuleUpgradeHandler<CannonUpgradeType> {

        private final CannonData data;

        public CannonModuleUpgradeHandler(CannonData data, UpgradeData<CannonUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
