/*
 * Creates the player's base entity from saved BaseData. It places the sprite at a tile's world
 * position, puts it on the buildings layer and attaches building and base components. Hit points
 * come from the configured base max HP, scaled by the saved HP rate.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.data.BaseData;
import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.BaseComponent;
import lv.yarr.defence.screens.game.entities.components.BuildingComponent;
import lv.yarr.defence.screens.game.systems.TileLayerRenderSystem;

public class BaseProducer {

    public static Entity create(GameContext ctx, BaseData baseData) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();

        // The tile column is shifted one to the right of the saved x, and the position used is the
        // tile's bottom-left corner.
        Vector2 nodeV = engine.getSystem(TileLayerRenderSystem.class).getTileWorldPos(baseData.getX() + 1, baseData.getY(), Align.bottomLeft);

        // Drawable
        DrawableUtils.initRegion(ctx, entity, "game", "base");

        PositionComponent.get(entity).set(nodeV.x, nodeV.y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDINGS);

        float maxHp = ctx.getBuildingsInfo().base.hp;
        BuildingComponent buildingComponent = EntityUtils.component(ctx, BuildingComponent.class).init(baseData, maxHp, maxHp);
        entity.add(buildingComponent);
        // HP is restored after init and clamped to at least 1, so a saved rate of 0 still yields 1
        // HP; for example, rate 0.25 with max 400 gives 100.
        buildingComponent.setHp(Math.max(1, baseData.getHpRate() * maxHp));

        entity.add(EntityUtils.component(ctx, BaseComponent.class).init());
        return entity;
    }

}
