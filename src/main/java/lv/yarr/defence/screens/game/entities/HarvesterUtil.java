/*
 * Builds the sphere sprite entity that sits on top of a harvester base, and derives sprite names
 * from upgrade levels. The base index is the sum of the capacity and production upgrade levels,
 * and evalBaseName turns it into "harvesterN". getSphereNameForBase picks one of three sphere
 * sprites for that name, and resolveOffsetY gives that sprite's vertical shift. createTop chains
 * the last two steps, so any base name outside harvester0 to harvester10 makes it throw
 * IllegalStateException before an entity is added.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.components.HarvesterComponent;

public class HarvesterUtil {

    /**
     * The top gets a fixed position shift and is bound to base through SpatialBindComponent with
     * position binding on. It is deleted together with base and has touch disabled, so it never
     * receives touch input itself.
     */
    public static Entity createTop(GameContext ctx, Entity base, String baseName) {
        Entity top = ctx.getEngine().createEntity();
        String spriteName = getSphereNameForBase(baseName);

        DrawableUtils.initRegion(ctx, top, "game", spriteName);
        RenderLayerComponent.get(top).setLayer(RenderLayers.HARVESTER_TOP);

        // X stays 0 and only Y depends on sphere size. Example: harvester7 gives
        // harvester-sphere-mid, which gives 5.
        float shiftX = 0, shiftY = resolveOffsetY(spriteName);

        PositionComponent.get(top).set(shiftX, shiftY);

        top.add(EntityUtils.component(ctx, SpatialBindComponent.class).init(base).setBindPosition(true));

        EntityUtils.bindDeletion(ctx, top, base);

        ActorComponent.get(top).getActor().setTouchable(Touchable.disabled);

        // The entity is added to the engine only after all its components and bindings are set up.
        ctx.getEngine().addEntity(top);

        return top;
    }

    /**
     * Offsets are keyed by exact sprite name, and each of the three names getSphereNameForBase can
     * return has a case here.
     */
    private static float resolveOffsetY(String spriteName) {
        switch (spriteName) {
            case "harvester-sphere-small":
                return 5.5f;
            case "harvester-sphere-mid":
                return 5f;
            case "harvester-sphere-big":
                return 4.2f;
            default:
                throw new IllegalStateException("Unknown harvester sphere name: " + spriteName);
        }
    }

    public static String evalBaseName(HarvesterComponent harvester) {
        return evalBaseName(evalHarvesterBaseIndex(harvester));
    }

    /**
     * Example: capacity level 3 plus production level 4 gives index 7, which evalBaseName turns
     * into "harvester7". Sums above 10 produce names that getSphereNameForBase rejects.
     */
    public static int evalHarvesterBaseIndex(HarvesterComponent harvester) {
        return harvester.getCapacityUpgrade().getCurrentLevel() + harvester.getProductionUpgrade().getCurrentLevel();
    }

    public static String evalBaseName(int currentLevel) {
        return "harvester" + currentLevel;
    }

    /**
     * Names harvester0 to harvester4 map to the small sphere, harvester5 to harvester9 to the mid
     * sphere, and harvester10 to the big sphere. Any other string throws.
     */
    public static String getSphereNameForBase(String baseName) {
        switch (baseName) {
            case "harvester0":
            case "harvester1":
            case "harvester2":
            case "harvester3":
            case "harvester4":
                return "harvester-sphere-small";
            case "harvester5":
            case "harvester6":
            case "harvester7":
            case "harvester8":
            case "harvester9":
                return "harvester-sphere-mid";
            case "harvester10":
                return "harvester-sphere-big";
            default:
                throw new IllegalStateException("Unknown harvester base name: " + baseName);
        }
    }
}
