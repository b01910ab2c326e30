/*
 * Builds the upgrade handlers for one multiplexer building entity. The constructor casts the
 * building data to MultiplexerData and creates one module handler per MultiplexerUpgradeType
 * constant. Each handler pairs the Upgrade from the entity's MultiplexerComponent with the
 * multiplexer technology's UpgradeData for that type. The nested handler forwards purchases to the
 * game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.data.MultiplexerUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;

public class MultiplexerUpgradeHandler extends UpgradeHandler<MultiplexerUpgradeType> {

    public MultiplexerUpgradeHandler(GameContext ctx, Entity building) {
        super(ctx, building, UpgradeTarget.MULTIPLEXER);
        // Throws ClassCastException if the building data is not MultiplexerData.
        MultiplexerData data = (MultiplexerData) getBuildingData();
        MultiplexerComponent multiplexerComponent = MultiplexerComponent.get(building);
        for (MultiplexerUpgradeType upgradeType : MultiplexerUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                case POWER:
                    upgrade = multiplexerComponent.getPowerUpgrade();
                    break;
                // POWER is the only mapped type, so any new constant throws here until given a
                // case.
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<MultiplexerUpgradeType> handler = new MultiplexerModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.MULTIPLEXER).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class MultiplexerModuleUpgradeHandler extends ModuleUpgradeHandler<MultiplexerUpgradeType> {

        private final MultiplexerData data;

        public MultiplexerModuleUpgradeHandler(MultiplexerData data, UpgradeData<MultiplexerUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
