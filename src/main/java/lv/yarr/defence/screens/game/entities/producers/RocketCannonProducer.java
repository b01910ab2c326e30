/*
 * Builds a rocket cannon entity from saved RocketCannonData. It attaches a sprite, a tile
 * position, a building component, and a rocket cannon component with speed, damage and range
 * upgrades restored to their saved levels. It also adds a general cannon component keyed by
 * building type and an HP auto-upgrade component. The auto-upgrade component uses a shared
 * evaluator that computes cannon max HP with GameMath and depends on all three upgrades. The
 * entity is returned without being added to the engine here.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.RocketCannonData;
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
import lv.yarr.defence.screens.game.entities.components.cannon.GeneralCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class RocketCannonProducer {
    /**
     * A single stateless evaluator serves every rocket cannon; it delegates to
     * GameMath.getCannonMaxHp, the same formula the laser cannon uses.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent build, int currentHpLvl) {
            return GameMath.getCannonMaxHp(build, currentHpLvl);
        }
    };

    public static Entity create(GameContext ctx, RocketCannonData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        // Looked up one column right of the stored x, as for the laser cannon, harvester and
        // multiplexer.
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX() + 1, data.getY());

        DrawableUtils.initRegion(ctx, entity, "game", "P1");
        PositionComponent.get(entity).set(tile.x, tile.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        entity.add(EntityUtils.component(ctx, BuildingComponent.class).init(data, Const.BUILDING_HP, Const.BUILDING_HP));

        // Each Upgrade is built from a first price, a price multiplier and the shared max count,
        // then set to the level stored in the save data, so a reloaded cannon keeps its progress.
        Upgrade speedUpgrade = new Upgrade(Const.UpgradePrices.RocketCannon.SPEED_UPGRADE_FIRST_PRICE, Const.UpgradePrices.RocketCannon.SPEED_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        speedUpgrade.setCurrentLevel(data.getSpeedUpgradeLvl());
        Upgrade damageUpgrade = new Upgrade(Const.UpgradePrices.RocketCannon.DMG_UPGRADE_FIRST_PRICE, Const.UpgradePrices.RocketCannon.DMG_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        damageUpgrade.setCurrentLevel(data.getDamageUpgradeLvl());
        Upgrade rangeUpgrade = new Upgrade(Const.UpgradePrices.RocketCannon.RANGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.RocketCannon.RANGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rangeUpgrade.setCurrentLevel(data.getRangeUpgradeLvl());

        RocketCannonComponent rocketCannon = EntityUtils.component(ctx, RocketCannonComponent.class);
        // The component is attached before its upgrades are set, in the same order as the laser
        // cannon.
        entity.add(rocketCannon);
        rocketCannon.initUpgrades(speedUpgrade, damageUpgrade, rangeUpgrade);

        // Filled from the building type stored in the data, as in the laser cannon producer.
        entity.add(EntityUtils.component(ctx, GeneralCannonComponent.class).init(data.getBuildingType()));

        // The first init argument is 4 here, against 3 for the laser cannon and 1 for walls. All
        // three upgrades, speed included, are passed as dependencies, while the laser cannon
        // leaves out its duration upgrade.
        BuildingHpAutoUpgradeComponent autoUpgradeComponent = EntityUtils.component(ctx, BuildingHpAutoUpgradeComponent.class).init(4, maxHpEvaluator);
        autoUpgradeComponent.addUpgradeDependency(speedUpgrade).addUpgradeDependency(damageUpgrade).addUpgradeDependency(rangeUpgrade);
        entity.add(autoUpgradeComponent);

        return entity;
    }
}
