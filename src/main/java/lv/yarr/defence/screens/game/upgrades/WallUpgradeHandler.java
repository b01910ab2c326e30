/*
 * Builds the upgrade handlers for one wall entity. For each wall upgrade type it pairs the
 * entity's WallComponent upgrade state with the wall technology's upgrade data and stores the
 * resulting module handler in the inherited handlers map, keyed by type. Each module handler
 * passes the actual purchase to the global game logic together with the wall's data.
 */
package lv.yarr.defence.screens.game.upgrades;

import com.badlogic.ashley.core.Entity;

import lv.yarr.defence.App;
import lv.yarr.defence.data.Technology;
import lv.yarr.defence.data.UpgradeData;
import lv.yarr.defence.data.WallData;
import lv.yarr.defence.data.WallUpgradeType;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.entities.components.WallComponent;

public class WallUpgradeHandler extends UpgradeHandler<WallUpgradeType> {

    public WallUpgradeHandler(GameContext context, Entity entity) {
        super(context, entity, UpgradeTarget.WALL);

        WallData buildingData = (WallData) getBuildingData();
        WallComponent buildingComponent = WallComponent.get(entity);

        // The switch only handles ARMOR; any other WallUpgradeType value throws
        // IllegalStateException while the handler is being constructed, so every type in the enum
        // needs its own case here.
        for (WallUpgradeType type : WallUpgradeType.values()) {
            ModuleUpgradeHandler<WallUpgradeType> handler;
            Upgrade component;
            switch (type) {
                case ARMOR:
                    component = buildingComponent.getArmorUpgrade();
                    handler = new WallModuleUpgradeHandler(buildingData,
                            context.getData().getTechnologiesData().getTechnologyData(Technology.WALL).getUpgradeData(type),
                            component);
                    break;
                default:
                    throw new IllegalStateException("Unknown upgrade type: " + type);
            }
            handlers.put(type, handler);
        }
    }

    public static class WallModuleUpgradeHandler extends ModuleUpgradeHandler<WallUpgradeType> {
        private final WallData data;

        public WallModuleUpgradeHandler(WallData data, UpgradeData<WallUpgradeType> upgradeData, Upgrade component) {
            super(upgradeData, component);
            this.data = data;
        }

        @Override
        protected boolean tryPerformUpgrade(double amount) {
            return App.inst().getGameLogic().tryUpgrade(data, getUpgradeType(), amount);
        }
    }
}
