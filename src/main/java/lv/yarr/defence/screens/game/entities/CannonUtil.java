/*
 * Turns cannon upgrade levels into clamped sprite indices, builds cannon-top entities attached to
 * a tower root, and makes drawable action sequences for range indicators. createTop builds an
 * actor-backed top sized from the actor's preferred size, while createCollateralCannonTop uses a
 * region drawable; both then pass through prepareCannonTop. That method looks up a vertical offset
 * and a pivot by top name, binds the top to the tower root, disables touch, links its deletion to
 * the root, and only then adds it to the engine. Unknown top names throw IllegalStateException
 * from the lookup tables.
 */
package lv.yarr.defence.screens.game.entities;

import com.badlogic.ashley.core.Engine;
import com.badlogic.ashley.core.Entity;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import lv.yarr.defence.screens.game.DrawableUtils;
import lv.yarr.defence.screens.game.EntityUtils;
import lv.yarr.defence.screens.game.GameContext;
import lv.yarr.defence.screens.game.common.RenderLayers;
import lv.yarr.defence.screens.game.components.ActorComponent;
import lv.yarr.defence.screens.game.components.PivotOriginComponent;
import lv.yarr.defence.screens.game.components.PositionComponent;
import lv.yarr.defence.screens.game.components.RenderLayerComponent;
import lv.yarr.defence.screens.game.components.SizeComponent;
import lv.yarr.defence.screens.game.components.SpatialBindComponent;
import lv.yarr.defence.screens.game.entities.actors.CannonTop;
import lv.yarr.defence.screens.game.entities.components.cannon.CannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.FreezeCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.LaserCannonComponent;
import lv.yarr.defence.screens.game.entities.components.cannon.RocketCannonComponent;
import lv.yarr.defence.screens.game.systems.entityactions.Action;
import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;
import lv.yarr.defence.screens.game.systems.entityactions.actions.drawable.ActionsDrawable;

public class CannonUtil {

    /**
     * The top index follows the damage level, capped at 4, so level 2 gives 2 and level 7 gives 4.
     */
    public static int evalCannonTopIndex(RocketCannonComponent component) {
        return Math.min(component.getDamageUpgrade().getCurrentLevel(), 4);
    }

    /**
     * The bottom index follows the range level, capped at 4.
     */
    public static int evalCannonBottomIndex(RocketCannonComponent component) {
        return Math.min(component.getRangeUpgrade().getCurrentLevel(), 4);
    }

    /**
     * The decoration index follows the speed level but is capped at 5, one higher than the top and
     * bottom caps.
     */
    public static int evalCannonDecorationIndex(RocketCannonComponent component) {
        return Math.min(component.getSpeedUpgrade().getCurrentLevel(), 5);
    }

    /**
     * The laser decoration index follows the duration level, capped at 5.
     */
    public static int evalCannonDecorationIndex(LaserCannonComponent component) {
        return Math.min(component.getDurationUpgrade().getCurrentLevel(), 5);
    }

    public static int evalCannonBottomIndex(LaserCannonComponent component) {
        return Math.min(component.getRangeUpgrade().getCurrentLevel(), 4);
    }

    public static int evalCannonTopIndex(LaserCannonComponent component) {
        return Math.min(component.getDamageUpgrade().getCurrentLevel(), 4);
    }

    /**
     * Adds three levels, divides by 5 with integer truncation, then caps at 3. For example, levels
     * 4, 3 and 5 sum to 12, which gives 2; a sum of 20 gives 4, which is capped to 3.
     */
    public static int evalCannonTopIndex(FreezeCannonComponent component) {
        return Math.min((component.getSpeedUpgrade().getCurrentLevel() +
                component.getRangeUpgrade().getCurrentLevel() +
                component.getFreezePowerUpgrade().getCurrentLevel()) / 5, 3);
    }

    /**
     * Unlike the other overloads, this sums four levels with no cap: levels 1, 2, 0 and 3 give 6.
     */
    public static int evalCannonTopIndex(CannonComponent component) {
        return component.getSpeedUpgrade().getCurrentLevel() +
                component.getDamageUpgrade().getCurrentLevel() +
                component.getRangeUpgrade().getCurrentLevel() +
                component.getCartridgeUpgrade().getCurrentLevel();
    }

    /**
     * Same as the four-argument form with no secondary name.
     */
    public static Entity createTop(GameContext context, Entity towerRoot, String topName) {
        return createTop(context, towerRoot, topName, null);
    }

    /**
     * topName picks the actor's look and also keys the offset and pivot tables, so it must appear
     * in both. Otherwise the entity is created but prepareCannonTop throws before the entity is
     * added to the engine.
     */
    public static Entity createTop(GameContext context, Entity towerRoot, String topName, String topNameSecondary) {
        Engine engine = context.getEngine();

        Entity result = engine.createEntity();
        CannonTop cannonTop = new CannonTop(context, topName, topNameSecondary);

        DrawableUtils.initActor(context, result, cannonTop);
        SizeComponent.get(result).set(cannonTop.getPrefWidth(), cannonTop.getPrefHeight());

        prepareCannonTop(context, towerRoot, result, topName);
        return result;
    }

    /**
     * No size is set here, unlike createTop; the drawable is looked up under "game" with topName.
     */
    public static Entity createCollateralCannonTop(GameContext context, Entity towerRoot, String topName) {
        Engine engine = context.getEngine();

        Entity result = engine.createEntity();
        DrawableUtils.initRegion(context, result, "game", topName);

        prepareCannonTop(context, towerRoot, result, topName);
        return result;
    }

    /**
     * The steps run in this order so every component is in place before engine.addEntity makes the
     * top visible to systems.
     */
    private static void prepareCannonTop(GameContext context, Entity towerRoot, Entity cannonTop, String topName) {
        Engine engine = context.getEngine();

        RenderLayerComponent.get(cannonTop).setLayer(RenderLayers.CANNON_TOP);
        // The x offset is fixed at 0, so only the vertical offset differs between tops; it is used
        // together with the position binding to towerRoot.
        PositionComponent.get(cannonTop).set(0f, resolveOffsetY(topName));
        // The horizontal pivot is always centred, and only the vertical fraction comes from the
        // table.
        PivotOriginComponent.get(cannonTop).setOrigin(0.5f, resolveCannonTopRadiusRate(topName));

        SpatialBindComponent spatial = EntityUtils.component(context, SpatialBindComponent.class);
        cannonTop.add(spatial.init(towerRoot).setBindPosition(true));

        // Disable touch
        ActorComponent.get(cannonTop).getActor().setTouchable(Touchable.disabled);

        // Links the top's deletion to towerRoot, so the top does not outlive its tower.
        EntityUtils.bindDeletion(context, cannonTop, towerRoot);

        engine.addEntity(cannonTop);
    }

    /**
     * Returns the vertical pivot fraction: most names give 0.55, names l1 to l5 give 0.65, and
     * cannon-collateral0 gives 0.5. It covers the same names as resolveOffsetY, and any other name
     * throws.
     */
    public static float resolveCannonTopRadiusRate(String topName) {
        switch (topName) {
            case "cannon0":
            case "cannon1":
            case "cannon2":
            case "cannon3":
            case "cannon10":
            case "cannon11":
            case "cannon12":
            case "cannon13":
            case "cannon14":
            case "cannon15":
            case "cannon16":
            case "cannon17":
            case "cannon18":
            case "cannon19":
            case "cannon20":
            case "cannon-freezer0":
            case "cannon-freezer1":
            case "cannon-freezer2":
            case "cannon-freezer3":
                return 0.55f;
            case "cannon4":
                return 0.55f;
            case "cannon5":
            case "cannon6":
            case "cannon7":
            case "cannon8":
            case "cannon9":
                return 0.55f;
            case "c1":
            case "c2":
            case "c3":
            case "c4":
            case "c5":
                return 0.55f;
            case "l1":
            case "l2":
            case "l3":
            case "l4":
            case "l5":
                return 0.65f;
            case "cannon-collateral0":
                return 0.5f;
            default:
                throw new IllegalStateException("Unknown cannon top name: " + topName);
        }
    }

    /**
     * Vertical offsets per top name, grouped by sprite family; names l1 to l5 get a negative
     * offset of -3. This table is read first in prepareCannonTop, so an unknown name fails here.
     */
    private static float resolveOffsetY(String topName) {
        switch (topName) {
            case "cannon0":
            case "cannon1":
            case "cannon2":
            case "cannon3":
                return 0.8f;
            case "cannon4":
                return 0.75f;
            case "cannon5":
            case "cannon6":
            case "cannon7":
            case "cannon8":
            case "cannon9":
            case "cannon10":
                return 0.3F;
            case "cannon11":
            case "cannon12":
            case "cannon13":
            case "cannon14":
            case "cannon15":
                return 0.6f;
            case "cannon16":
            case "cannon17":
            case "cannon18":
            case "cannon19":
            case "cannon20":
                return 0.85f;
            case "cannon-freezer0":
                return 0.8f;
            case "cannon-freezer1":
            case "cannon-freezer2":
                return 0.5f;
            case "cannon-freezer3":
            case "cannon-collateral0":
                return 0.7F;
            case "c1":
            case "c2":
            case "c3":
            case "c4":
            case "c5":
                return 0.7F;
            case "l1":
            case "l2":
            case "l3":
            case "l4":
            case "l5":
                return -3f;
            default:
                throw new IllegalStateException("Unknown cannon top name: " + topName);
        }
    }

    /**
     * Sets alpha to 0 before making the indicator visible, so it never flashes at a leftover
     * alpha. It fades in over 0.2 s, holds for 1.5 s, fades out over 0.3 s and then hides, about 2
     * s in total.
     */
    public static Action createRangeIndicatorFullAction() {
        return Actions.sequence(
                ActionsDrawable.alpha(0f),
                ActionsDrawable.visible(true),
                ActionsDrawable.fadeIn(0.2f, Interpolation.sineIn),
                Actions.delay(1.5f),
                ActionsDrawable.fadeOut(0.3f, Interpolation.sineOut),
                ActionsDrawable.visible(false)
        );
    }

    /**
     * Leaves the indicator visible at full alpha; createRangeIndicatorHideAction is the matching
     * way to remove it.
     */
    public static Action createRangeIndicatorShowAction() {
        return Actions.sequence(
                ActionsDrawable.alpha(0f),
                ActionsDrawable.visible(true),
                ActionsDrawable.fadeIn(0.2f, Interpolation.sineIn)
        );
    }

    /**
     * Fades out from whatever the current alpha is, so it can follow a fade-in that was cut short,
     * and ends with the indicator invisible.
     */
    public static Action createRangeIndicatorHideAction() {
        return Actions.sequence(
                ActionsDrawable.fadeOut(0.2f, Interpolation.sineOut),
                ActionsDrawable.visible(false)
        );
    }

}
