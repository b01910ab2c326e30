/*
 * Creates a tappable tip icon that floats above a building, follows its position and is deleted
 * with it. A looping spatial action bobs the tip down and back up. A listener built from
 * onClickAction is attached to the tip's actor.
 */
package lv.yarr.defence.screens.game.entities.producers;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.BuildingTipUtil;
import lv.yarr.defence.screens.game.systems.entityactions.EntityActionSystem;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.spatial.ActionsSpatial;

public class BuildingTipProducer {

    public static Entity create(GameContext ctx, String regionName, Entity owner, Runnable onClickAction) {
        Entity tipEntity = ctx.getEngine().createEntity();
        DrawableUtils.initRegion(ctx, tipEntity, "game", regionName);
        RenderLayerComponent.get(tipEntity).setLayer(RenderLayers.BUILDING_TIPS);
        // This is an offset from the owner, because the spatial bind below ties the position to
        // the owner; the tip rests 4.3 units above it.
        PositionComponent.get(tipEntity).set(0, 4.3F);
        tipEntity.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(owner).setBindPosition(true));
        EntityUtils.bindDeletion(ctx, tipEntity, owner);

        // Each cycle moves 1 unit down and then 1 unit back up, each over a duration of 1 with
        // sine easing, so the tip swings between offsets 4.3 and 3.3 forever.
        ctx.getSystem(EntityActionSystem.class).addAction(tipEntity, Actions.forever(Actions.sequence(
                ActionsSpatial.moveBy(0, -1, 1, Interpolation.sine),
                ActionsSpatial.moveBy(0, 1, 1, Interpolation.sine)
        )));

        ActorComponent activeTipAC = ActorComponent.get(tipEntity);
        // The click listener goes on the actor that initRegion set up for this entity.
        activeTipAC.getActor().addListener(BuildingTipUtil.createTipEventListener(ctx, onClickAction));
        return tipEntity;
    }

}
