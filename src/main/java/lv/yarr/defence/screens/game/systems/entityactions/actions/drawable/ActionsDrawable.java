/*
 * Static factories for drawable entity actions. Each one takes an instance of the requested class
 * from Actions.action, copies the given settings into it and returns it. The short overloads pass
 * a zero duration and a null interpolation on to the full form. fadeIn and fadeOut are alpha
 * changes towards 1 and 0.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class ActionsDrawable {

    public static VisibleAction show () {
        return visible(true);
    }

    public static VisibleAction hide () {
        return visible(false);
    }

    /**
     * show and hide both land here, passing true and false.
     */
    public static VisibleAction visible(boolean visible) {
        VisibleAction visibleAction = Actions.action(VisibleAction.class);
        visibleAction.setVisible(visible);
        return visibleAction;
    }

    public static ColorAction color (Color color) {
        // Forwards with a zero duration and no interpolation; the two-argument form does the same
        // with a duration the caller gives.
        return color(color, 0f, null);
    }

    public static ColorAction color (Color color, float duration) {
        return color(color, duration, null);
    }

    public static ColorAction color (Color color, float duration, Interpolation interpolation) {
        ColorAction action = Actions.action(ColorAction.class);
        // setTargetColor copies the channels into the action's own Color, so later changes to the
        // caller's Color do not affect this action.
        action.setTargetColor(color);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static AlphaAction alpha (float alpha) {
        return alpha(alpha, 0f, null);
    }

    public static AlphaAction alpha (float alpha, float duration) {
        return alpha(alpha, duration, null);
    }

    public static AlphaAction alpha (float alpha, float duration, Interpolation interpolation) {
        AlphaAction action = Actions.action(AlphaAction.class);
        action.setAlpha(alpha);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static AlphaAction fadeOut (float duration) {
        return fadeOut(duration, null);
    }

    public static AlphaAction fadeOut (float duration, Interpolation interpolation) {
        // The fade starts from whatever alpha the entity has when the action begins, because
        // AlphaAction reads it in begin.
        return alpha(0, duration, interpolation);
    }

    public static AlphaAction fadeIn (float duration) {
        return fadeIn(duration, null);
    }

    public static AlphaAction fadeIn (float duration, Interpolation interpolation) {
        return alpha(1, duration, interpolation);
    }

    public static Scene2dDelegateAction scene2dDelegate (com.badlogic.gdx.scenes.scene2d.Action scene2dAction) {
        Scene2dDelegateAction action = Actions.action(Scene2dDelegateAction.class);
        // The wrapped scene2d action gets its actor only when this delegate is added to an entity,
        // in Scene2dDelegateAction.addedToSystem.
        action.setAction(scene2dAction);
        return action;
    }

    public static RenderLayerAction layer(int layer) {
        RenderLayerAction action = Actions.action(RenderLayerAction.class);
        action.setLayer(layer);
        return action;
    }
}
