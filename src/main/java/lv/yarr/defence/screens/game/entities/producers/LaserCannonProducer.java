/*
 * Builds a laser cannon entity from saved LaserCannonData. It attaches a sprite, a tile position,
 * a building component and a laser cannon component with duration, damage and range upgrades
 * restored to their saved levels. A general cannon component keyed by building type and an HP
 * auto-upgrade component are added as well. The auto-upgrade component gets a shared evaluator
 * that computes cannon max HP with GameMath, and it receives only the damage and range upgrades,
 * not duration. The entity is returned without being added to the engine.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.LaserCannonData;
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
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class LaserCannonProducer {
    /**
     * A single stateless evaluator serves every laser cannon; it passes the building and current
     * HP level straight to GameMath.getCannonMaxHp, the same formula RocketCannonProducer uses.
     */
    private static final BuildingHpAutoUpgrader.MaxHpEvaluator maxHpEvaluator = new BuildingHpAutoUpgrader.MaxHpEvaluator() {
        @Override
        public float evaluate(BuildingComponent build, int currentHpLvl) {
            return GameMath.getCannonMaxHp(build, currentHpLvl);
        }
    };

    public static Entity create(GameContext ctx, LaserCannonData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        // Looked up one column right of the stored x, as for the other cannon and the harvester.
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX() + 1, data.getY());

        DrawableUtils.initRegion(ctx, entity, "game", "cannon-base1");
        PositionComponent.get(entity).set(tile.x, tile.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        entity.add(EntityUtils.component(ctx, BuildingComponent.class).init(data, Const.BUILDING_HP, Const.BUILDING_HP));

        // Each Upgrade is built from a first price, a price multiplier and the shared max count,
        // then set to the level stored in the save data, so a reloaded cannon keeps its progress.
        Upgrade durationUpgrade = new Upgrade(Const.UpgradePrices.LaserCannon.LASER_CANNON_DURATION_UPGRADE_FIRST_PRICE, Const.UpgradePrices.LaserCannon.LASER_CANNON_DURATION_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        durationUpgrade.setCurrentLevel(data.getDurationUpgradeLvl());
        Upgrade damageUpgrade = new Upgrade(Const.UpgradePrices.LaserCannon.LASER_CANNON_DMG_UPGRADE_FIRST_PRICE, Const.UpgradePrices.LaserCannon.LASER_CANNON_DMG_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        damageUpgrade.setCurrentLevel(data.getDamageUpgradeLvl());
        Upgrade rangeUpgrade = new Upgrade(Const.UpgradePrices.LaserCannon.LASER_CANNON_RANGE_UPGRADE_FIRST_PRICE, Const.UpgradePrices.LaserCannon.LASER_CANNON_RANGE_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        rangeUpgrade.setCurrentLevel(data.getRangeUpgradeLvl());

        LaserCannonComponent laserCannon = EntityUtils.component(ctx, LaserCannonComponent.class);
        // Unlike HarvesterProducer, the component is added to the entity before its upgrades are
        // set; both steps happen before the entity is returned.
        entity.add(laserCannon);
        laserCannon.initUpgrades(durationUpgrade, damageUpgrade, rangeUpgrade);

        // Both cannon producers attach this component, filled from the building type stored in the
        // data.
        entity.add(EntityUtils.component(ctx, GeneralCannonComponent.class).init(data.getBuildingType()));

        // The first init argument is 3 here, 4 for rocket cannons and 1 for walls. Only the damage
        // and range Upgrade objects are passed as dependencies; the duration upgrade is left out.
        BuildingHpAutoUpgradeComponent autoUpgradeComponent = EntityUtils.component(ctx, BuildingHpAutoUpgradeComponent.class).init(3, maxHpEvaluator);
        autoUpgradeComponent.addUpgradeDependency(damageUpgrade).addUpgradeDependency(rangeUpgrade);
        entity.add(autoUpgradeComponent);

        return entity;
    }
}
