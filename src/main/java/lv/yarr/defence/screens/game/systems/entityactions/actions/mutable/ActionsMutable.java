/*
 * Factories for tweening actions that change values owned by the caller in place. One moves a
 * Vector2 to a target point, one moves a MutableFloat to a target value, and one shifts a
 * MutableFloat by an amount. Each family has three overloads: the shorter ones pass a zero
 * duration and then a null interpolation down to the full form. The full form takes the action
 * from Actions.action and sets the value, the target or amount, the duration and the
 * interpolation.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.mutable;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.soldatix.common.MutableFloat;

import lv.yarr.defence.screens.game.systems.entityactions.actions.Actions;

public class ActionsMutable {

    public static ChangeVectorToAction changeTo(Vector2 value, float targetX, float targetY) {
        return changeTo(value, targetX, targetY, 0f);
    }

    public static ChangeVectorToAction changeTo(Vector2 value, float targetX, float targetY, float duration) {
        return changeTo(value, targetX, targetY, duration, null);
    }

    public static ChangeVectorToAction changeTo(Vector2 value, float targetX, float targetY, float duration, Interpolation interpolation) {
        ChangeVectorToAction action = Actions.action(ChangeVectorToAction.class);
        // The action keeps this Vector2 reference and writes its x and y directly, so the caller's
        // vector changes as the action runs; the target coordinates are copied.
        action.setValue(value);
        action.setTarget(targetX, targetY);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static ChangeToAction changeTo(MutableFloat value, float target) {
        return changeTo(value, target, 0f);
    }

    public static ChangeToAction changeTo(MutableFloat value, float target, float duration) {
        return changeTo(value, target, duration, null);
    }

    public static ChangeToAction changeTo(MutableFloat value, float target, float duration, Interpolation interpolation) {
        ChangeToAction action = Actions.action(ChangeToAction.class);
        // The MutableFloat is kept by reference, and its value when the action begins, not its
        // value now, becomes the start of the change.
        action.setValue(value);
        action.setTarget(target);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static ChangeByAction changeBy(MutableFloat value, float amount) {
        return changeBy(value, amount, 0f);
    }

    public static ChangeByAction changeBy(MutableFloat value, float amount, float duration) {
        return changeBy(value, amount, duration, null);
    }

    public static ChangeByAction changeBy(MutableFloat value, float amount, float duration, Interpolation interpolation) {
        ChangeByAction action = Actions.action(ChangeByAction.class);
        action.setValue(value);
        // Unlike changeTo, this stores a relative amount instead of an absolute target.
        action.setAmount(amount);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }
}
