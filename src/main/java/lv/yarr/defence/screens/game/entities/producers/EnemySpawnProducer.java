/*
 * Creates an enemy spawn point entity and later turns it into an active building. create places a
 * disabled sprite two tiles up and right of the saved tile node and attaches an
 * EnemySpawnComponent holding the data. makeActive reads that data back and adds an obstacle
 * BuildingComponent. It then moves the entity to the buildings layer and swaps the sprite.
 * makeActive therefore needs an entity built by create.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.data.EnemySpawnData;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.entities.components.EnemySpawnComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class EnemySpawnProducer {
    public static Entity create(GameContext context, EnemySpawnData data) {
        PooledEngine engine = context.getEngine();
        Entity entity = engine.createEntity();

        TileLayerRenderSystem tileLayer = engine.getSystem(TileLayerRenderSystem.class);
        TileLayerRenderSystem.TileNode node = tileLayer.getNode(data.getX(), data.getY());

        DrawableUtils.initRegion(context, entity, "game", "spawn" + data.getIndex() + "-disabled");
        PositionOriginComponent.get(entity).setOrigin(Align.center);
        PositionComponent position = PositionComponent.get(entity);
        PositionComponent.get(entity)
                .set(node.x, node.y);
        // Shifts the node position by two tiles on each axis; e.g. a tile size of 8 moves it by
        // (16, 16).
        position.add(tileLayer.getTileSize() * 2, tileLayer.getTileSize() * 2);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.ENEMY_SPAWN_DISABLED);

        entity.add(EntityUtils.component(context, EnemySpawnComponent.class).init(data));

        return entity;
    }

    public static void makeActive(GameContext context, Entity entity, float hpRate) {
        EnemySpawnData data = EnemySpawnComponent.get(entity).getData();

        BuildingComponent buildingComponent = EntityUtils.component(context, BuildingComponent.class)
                .init(data, hpRate, hpRate)
                .obstacle();
        // Sets HP to the saved rate times hpRate, after init received hpRate for both values; e.g.
        // a saved rate of 0.5 and an hpRate of 200 give 100.
        buildingComponent.setHp(data.getHpRate() * hpRate);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);
        entity.add(buildingComponent);

        // Uses the same region name as in create, minus the -disabled suffix.
        DrawableUtils.changeRegion(context, entity, "game", "spawn" + data.getIndex());
    }
}
