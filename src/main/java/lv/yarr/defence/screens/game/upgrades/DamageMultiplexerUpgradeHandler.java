/*
 * Builds the upgrade handlers for one damage multiplexer building entity. The constructor casts
 * the building data to DamageMultiplexerData and creates one module handler per
 * DamageMultiplexerUpgradeType constant. Each handler pairs the Upgrade from the entity's
 * DamageMultiplexerComponent with the damage multiplexer technology's UpgradeData for that type.
 * The nested handler forwards purchases to the game logic.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.DamageMultiplexerData;
import lv.yarr.defence.data.DamageMultiplexerUpgradeType;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.DamageMultiplexerComponent;

public class DamageMultiplexerUpgradeHandler extends UpgradeHandler<DamageMultiplexerUpgradeType> {

    public DamageMultiplexerUpgradeHandler(GameContext ctx, Entity building) {
        super(ctx, building, UpgradeTarget.DAMAGE_MULTIPLEXER);
        // Throws ClassCastException if the entity's building data is not DamageMultiplexerData.
        DamageMultiplexerData data = (DamageMultiplexerData) getBuildingData();
        DamageMultiplexerComponent multiplexerComponent = DamageMultiplexerComponent.get(building);
        for (DamageMultiplexerUpgradeType upgradeType : DamageMultiplexerUpgradeType.values()) {
            final Upgrade upgrade;
            switch (upgradeType) {
                // POWER is the only mapped type, so any constant added to the enum makes this
                // constructor throw until it gets a case.
                case POWER:
                    upgrade = multiplexerComponent.getPowerUpgrade();
                    break;
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + upgradeType);
            }
            ModuleUpgradeHandler<DamageMultiplexerUpgradeType> handler = new DamageMultiplexerModuleUpgradeHandler(
                    data,
                    ctx.getData().getTechnologiesData().getTechnologyData(Technology.DAMAGE_MULTIPLEXER).getUpgradeData(upgradeType),
                    upgrade
            );
            handlers.put(upgradeType, handler);
        }
    }

    public static class DamageMultiplexerModuleUpgradeHandler extends ModuleUpgradeHandler<DamageMultiplexerUpgradeType> {

        private final DamageMultiplexerData data;

        public DamageMultiplexerModuleUpgradeHandler(DamageMultiplexerData data, UpgradeData<DamageMultiplexerUpgradeType> upgradeData, Upgrade upgrade) {
			super(upgradeData, upgrade);
            this.data = data;
        }

        @Override
		protected boolean tryPerformUpgrade(double price) {
			return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), price);
        }
    }

}
