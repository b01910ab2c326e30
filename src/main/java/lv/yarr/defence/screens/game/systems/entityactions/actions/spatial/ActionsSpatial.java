/*
 * Static factories that build the spatial actions for entities. Each longest overload gets an
 * instance of the requested action class through Actions.action, writes the target or amount, the
 * duration and the interpolation into it, and returns it for the caller to attach. Shorter
 * overloads forward to the longest one with a zero duration and a default interpolation. The
 * scale-to and path factories default to Interpolation.linear, while the scale-by, move and rotate
 * factories pass null.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.spatial;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Path;
import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

/**
 * Holds no state, and every method is static. Actions are only configured here; any start value is
 * read later, when the action begins on its entity.
 */
public class ActionsSpatial {

    /**
     * Both values are absolute scale targets, not multipliers, and the duration is zero.
     */
    public static ScaleToAction scaleTo(float x, float y) {
        return scaleTo(x, y, 0);
    }

    public static ScaleToAction scaleTo(float x, float y, float duration) {
        return scaleTo(x, y, duration, Interpolation.linear);
    }

    /**
     * The current scale is not read here. ScaleToAction captures it in begin, so the animation
     * starts from whatever scale the entity has when the action starts running.
     */
    public static ScaleToAction scaleTo(float x, float y, float duration, Interpolation interpolation) {
        ScaleToAction action = Actions.action(ScaleToAction.class);
        action.setTarget(x, y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * Changes only the X scale and leaves Y as it is. There is no shorter overload, so the
     * duration and interpolation must always be given.
     */
    public static ScaleXToAction scaleXTo(float x, float duration, Interpolation interpolation) {
        ScaleXToAction action = Actions.action(ScaleXToAction.class);
        action.setTarget(x);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static ScaleYToAction scaleYTo(float y, float duration, Interpolation interpolation) {
        ScaleYToAction action = Actions.action(ScaleYToAction.class);
        action.setTarget(y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * Amounts are added to the current scale, so scaleBy(1, 0) on a scale of 1 ends at 2 on X once
     * the whole amount is applied, and Y is unchanged.
     */
    public static ScaleByAction scaleBy(float x, float y) {
        return scaleBy(x, y, 0, null);
    }

    public static ScaleByAction scaleBy(float x, float y, float duration) {
        return scaleBy(x, y, duration, null);
    }

    public static ScaleByAction scaleBy(float x, float y, float duration, Interpolation interpolation) {
        ScaleByAction action = Actions.action(ScaleByAction.class);
        action.setAmount(x, y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static MoveToAction moveTo(float x, float y) {
        return moveTo(x, y, 0, null);
    }

    public static MoveToAction moveTo(float x, float y, float duration) {
        return moveTo(x, y, duration, null);
    }

    public static MoveToAction moveTo(float x, float y, float duration, Interpolation interpolation) {
        MoveToAction action = Actions.action(MoveToAction.class);
        action.setPosition(x, y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * The path is sampled by progress, so the path's own parameterisation sets the speed along it.
     * setPath keeps the given reference.
     */
    public static MoveByPathAction moveByPath(Path<Vector2> path, float duration) {
        return moveByPath(path, duration, Interpolation.linear);
    }

    public static MoveByPathAction moveByPath(Path<Vector2> path, float duration, Interpolation interpolation) {
        MoveByPathAction action = Actions.action(MoveByPathAction.class);
        action.setPath(path);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static MoveByAction moveBy(float x, float y) {
        return moveBy(x, y, 0, null);
    }

    public static MoveByAction moveBy(float x, float y, float duration) {
        return moveBy(x, y, duration, null);
    }

    public static MoveByAction moveBy(float x, float y, float duration, Interpolation interpolation) {
        MoveByAction action = Actions.action(MoveByAction.class);
        action.setAmount(x, y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * Takes degrees only; the radians setter on the action is not used by these factories.
     */
    public static RotateToAction rotateTo(float degrees) {
        return rotateTo(degrees, 0, null);
    }

    public static RotateToAction rotateTo(float degrees, float duration) {
        return rotateTo(degrees, duration, null);
    }

    public static RotateToAction rotateTo(float degrees, float duration, Interpolation interpolation) {
        RotateToAction action = Actions.action(RotateToAction.class);
        action.setRotationDeg(degrees);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    /**
     * Relative rotation: rotateBy(90) adds 90 degrees to whatever rotation the entity already has,
     * applied in slices as progress advances.
     */
    public static RotateByAction rotateBy(float degrees) {
        return rotateBy(degrees, 0, null);
    }

    public static RotateByAction rotateBy(float degrees, float duration) {
        return rotateBy(degrees, duration, null);
    }

    public static RotateByAction rotateBy(float degrees, float duration, Interpolation interpolation) {
        RotateByAction action = Actions.action(RotateByAction.class);
        action.setAmountDeg(degrees);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }
}
