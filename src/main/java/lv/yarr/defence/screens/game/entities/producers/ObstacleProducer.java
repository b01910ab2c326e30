/*
 * Builds an obstacle entity from saved ObstacleData. It gets a sprite whose name is prefixed by
 * the selected map type, a position derived from its tile, the buildings render layer, an
 * ObstacleComponent, and a BuildingComponent on which obstacle() is called. No upgrades or
 * auto-upgrade component are attached.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;

import lv.yarr.defence.data.ObstacleData;
import lv.yarr.defence.screens.game.Const;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.ObstacleComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class ObstacleProducer {
    public static Entity create(GameContext ctx, ObstacleData data) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        TileLayerRenderSystem tilesRenderSystem = engine.getSystem(TileLayerRenderSystem.class);
        // Reads the stored x directly; the one-tile shift is applied to the position below instead
        // of to the lookup.
        TileLayerRenderSystem.TileNode tile = tilesRenderSystem.getNode(data.getX(), data.getY());

        DrawableUtils.initRegion(ctx, entity, "game", ctx.getData().getSelectedMapType().resourcesPrefix + "obstacle0");
        PositionComponent positionComponent = PositionComponent.get(entity);
        PositionComponent.get(entity).set(tile.x, tile.y);
        // The add runs after set, so it offsets the tile position: with tile.x 32 and a tile size
        // of 16 the obstacle ends at x 48, y unchanged.
        positionComponent.add(tilesRenderSystem.getTileSize(), 0);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        entity.add(EntityUtils.component(ctx, ObstacleComponent.class).init());
        // obstacle() is chained on the initialised building component before it is attached, at
        // the standard building HP.
        entity.add(EntityUtils.component(ctx, BuildingComponent.class).init(data, Const.BUILDING_HP, Const.BUILDING_HP).obstacle());

        return entity;
    }
}
