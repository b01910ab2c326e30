package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.core.PooledEngine;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.PositionOriginComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.actors.BaseHpBar;
import lv.yarr.defence.screens.game.entities.actors.GameProgressBar;

/**
 * Builds HP or progress bars that follow an owner entity. BAR_W is the default bar width.
 */
public class BuildingProgressBarProducer {

    public static final float BAR_W = 6.5f;
    public static final float BAR_HALF_W = BAR_W / 2;

    public static Entity create(GameContext ctx, Entity owner, float offX, float offY, String frontRegion) {
        return create(ctx, owner, offX, offY, "bar-back", frontRegion);
    }

    public static Entity create(GameContext ctx, Entity owner, float offX, float offY, String backRegion, String frontRegion) {
        GameProgressBar bar = new GameProgressBar(ctx, backRegion, frontRegion, BAR_W);
        return prepareProgressBar(ctx, bar, owner, offX, offY, BAR_W);
    }

    public static Entity createForBase(GameContext ctx, Entity owner, float offX, float offY) {
        return createForBase(ctx, owner, offX, offY, BAR_W);
    }

    public static Entity createForBase(GameContext ctx, Entity owner, float offX, float offY, float width) {
        BaseHpBar bar = new BaseHpBar(ctx, width);
        return prepareProgressBar(ctx, bar, owner, offX, offY, width);
    }

    /**
     * The bar is drawn on layer 60, above buildings on layer 50. With a bottom-left origin,
     * subtracting half the width centres the bar on offX. For example, offX 0 and width 6.5 give x
     * = -3.25. The position is an offset bound to the owner, and the bar's deletion is tied to the
     * owner's. The bar only shows: it takes no touches, so taps reach the owner below it.
     */
    private static Entity prepareProgressBar(GameContext ctx, Actor actor, Entity owner, float offX, float offY, float width) {
        PooledEngine engine = ctx.getEngine();
        Entity entity = engine.createEntity();
        DrawableUtils.initActor(ctx, entity, actor);
        actor.setTouchable(Touchable.disabled);
        RenderLayerComponent.get(entity).setLayer(RenderLayers.BUILDING_BARS);
        PositionOriginComponent.get(entity).setOrigin(Align.bottomLeft);
        PositionComponent.get(entity).set(offX - (width / 2), offY);

        entity.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(owner).setBindPosition(true));
        EntityUtils.bindDeletion(ctx, entity, owner);
        return entity;
    }
}
