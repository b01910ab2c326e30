/*
 * Creates a coin entity centred on the given world point, drawn from the HUD atlas on the coins
 * layer. It carries the coin amount and the notifyEarn flag in a CoinComponent.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.entities.components.CoinComponent;

public class CoinProducer {

    public static Entity create(GameContext ctx, float x, float y, double coinAmount, boolean notifyEarn) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();

        DrawableUtils.initRegion(ctx, entity, "game-hud", "ic-coin");
        // A centre origin makes (x, y) the middle of the icon rather than its corner.
        PositionOriginComponent.get(entity).setOrigin(Align.center);
        PositionComponent.get(entity).set(x, y);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.COINS);

        // The amount is a double, so it holds larger values more precisely than a float;
        // notifyEarn is stored as given.
        CoinComponent coinC = EntityUtils.component(ctx, CoinComponent.class).init(coinAmount, notifyEarn);
        entity.add(coinC);
        return entity;
    }

}
