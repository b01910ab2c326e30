/*
 * Builds a multiplexer building entity from saved MultiplexerData. It adds a building component at
 * standard HP and a multiplexer component seeded with the base multiplex power from the shared
 * buildings info, plus one power upgrade restored to its saved level. It then sets the sprite, the
 * position from the tile one column right of the stored x, and the buildings render layer. The
 * entity is returned without being added to the engine here.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.MultiplexerData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.MultiplexerComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;
import lv.yarr.defence.screens.game.upgrades.Upgrade;

public class MultiplexerProducer {
    public static Entity create(GameContext ctx, MultiplexerData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX() + 1, data.getY());

        entity.add(EntityUtils.component(ctx, BuildingComponent.class).init(data, Const.BUILDING_HP, Const.BUILDING_HP));

        MultiplexerComponent component = EntityUtils.component(ctx, MultiplexerComponent.class);
        component.init(ctx.getBuildingsInfo().multiplexer.baseMultiplexPower);

        Upgrade powerUpgrade = new Upgrade(Const.UpgradePrices.Multiplexer.POWER_UPGRADE_FIRST_PRICE, Const.UpgradePrices.Multiplexer.POWER_UPGRADE_PRICE_MUL, Const.UpgradePrices.UPGRADE_COUNT_MAX);
        // Restoring the saved level lets a reloaded multiplexer keep the power upgrades already
        // bought.
        powerUpgrade.setCurrentLevel(data.getPowerUpgradeLvl());

        component.initUpgrades(powerUpgrade);

        entity.add(component);

        // A fixed region name, not prefixed by the selected map type as the obstacle and two of
        // the wall sprites are.
        DrawableUtils.initRegion(ctx, entity, "game", "station-harvest");
        PositionComponent.get(entity).set(tile.x, tile.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        return entity;
    }
}
