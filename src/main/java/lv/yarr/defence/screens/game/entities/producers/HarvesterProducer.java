/*
 * Builds a harvester building entity from saved HarvesterData, using the ECS engine held by the
 * game context. The entity gets a building component at the standard building HP and a harvester
 * component. That component starts from the base speed and capacity in the shared buildings info,
 * plus two upgrades restored to their saved levels. A sprite, tile position and render layer are
 * added last. The entity is returned without being added to the engine here.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.HarvesterData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.HarvesterUtil;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;
import lv.yarr.defence.screens.game.entities.info.HarvesterInfo;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class HarvesterProducer {
    public static Entity create(GameContext ctx, HarvesterData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        // The node is looked up one column right of the stored x, as in the laser cannon, rocket
        // cannon and multiplexer producers; obstacles and walls read the stored x and shift the
        // position by tile size instead.
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX() + 1, data.getY());

        entity.add(EntityUtils.component(ctx, BuildingComponent.class).init(data, Const.BUILDING_HP, Const.BUILDING_HP));

        HarvesterComponent harvesterComponent = EntityUtils.component(ctx, HarvesterComponent.class);
        HarvesterInfo harvesterInfo = ctx.getBuildingsInfo().harvester;
        // Every harvester starts from these shared base values; per-building progress lives only
        // in the two upgrades built below.
        harvesterComponent.initBase(harvesterInfo.baseProductionSpeed, harvesterInfo.baseCapacity);

        // Each Upgrade takes a first price, a price multiplier and the shared max count, then is
        // set to the level stored in the save data so a loaded harvester keeps what was bought.
        Upgrade capacityUpgrade = new Upgrade(Const.UpgradePrices.Harvaster.HARVESTER_CAPACITY_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Harvaster.HARVESTER_CAPACITY_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        capacityUpgrade.setCurrentLevel(data.getCapacityUpgradeLvl());

        Upgrade productionUpgrade = new Upgrade(Const.UpgradePrices.Harvaster.HARVESTER_PRODUCTION_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Harvaster.HARVESTER_PRODUCTION_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        productionUpgrade.setCurrentLevel(data.getProductionUpgradeLvl());

        harvesterComponent.initUpgrades(capacityUpgrade, productionUpgrade);

        entity.add(harvesterComponent);

        // The region name is computed only after initUpgrades has run, so it is derived from the
        // fully set-up component.
        DrawableUtils.initRegion(ctx, entity, "game", HarvesterUtil.evalBaseName(harvesterComponent));
        PositionComponent.get(entity).set(tile.x, tile.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        return entity;
    }
}
