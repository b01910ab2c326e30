/*
 * Builds the upgrade handlers for one harvester building entity. The constructor casts the
 * building data to HarvesterData and creates a module handler for each HarvesterUpgradeType
 * constant. Each handler joins the Upgrade from the entity's HarvesterComponent with the harvester
 * technology's UpgradeData for that type. The nested handler hands purchases to the game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.data.HarvesterUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;

public class HarvesterUpgradeHandler extends UpgradeHandler<HarvesterUpgradeType> {

    public HarvesterUpgradeHandler(GameContext ctx, Entity building) {
        super(ctx, building, UpgradeTarget.HARVESTER);
        // Throws ClassCastException if the building data is not HarvesterData.
        HarvesterData data = (HarvesterData) getBuildingData();
        HarvesterComponent harvesterComponent = HarvesterComponent.get(building);
        for (HarvesterUpgradeType upgradeType : HarvesterUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case CAPACITY:
                    upgrade = harvesterComponent.getCapacityUpgrade();
                    break;
                case PRODUCTION:
                    upgrade = harvesterComponent.getProductionUpgrade();
                    break;
                // Only CAPACITY and PRODUCTION are mapped, so any other constant throws during
                // construction.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<HarvesterUpgradeType> handler = new HarvesterModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.HARVESTER).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class HarvesterModuleUpgradeHandler extends ModuleUpgradeHandler<HarvesterUpgradeType> {

        private final HarvesterData data;

        public HarvesterModuleUpgradeHandler(HarvesterData data, UpgradeData<HarvesterUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
