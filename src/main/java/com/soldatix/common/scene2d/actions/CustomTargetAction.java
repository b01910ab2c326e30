package com.soldatix.common.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Array;

/**
 * This action propagates it's target to a delegated action.
 * Should override its target specifying custom target value.
 * Useful for {@link com.badlogic.gdx.scenes.scene2d.actions.ParallelAction}.
 */
public class CustomTargetAction extends DelegateAction {

    @Override
    public void setTarget(Actor target) {
        this.target = target;
        // The target spreads through delegate and parallel children. A nested CustomTargetAction
        // keeps its own target, and its subtree is skipped.
        recursivelyUpdateTarget(getAction(), target);
    }

    private void recursivelyUpdateTarget(Action action, Actor target) {
        //If action is a CustomTargetAction we skip it and it's nested actions
        if (action instanceof CustomTargetAction) return;

        Action delegate = action instanceof DelegateAction ? ((DelegateAction) action).getAction() : null;
        if (delegate instanceof CustomTargetAction) {
            // Detached while the target is set, so the delegate does not pass it down
            ((DelegateAction) action).setAction(null);
            action.setTarget(target);
            ((DelegateAction) action).setAction(delegate);
            return;
        }
        action.setTarget(target);
        if (action instanceof DelegateAction) {

            recursivelyUpdateTarget(delegate, target);

        } else if (action instanceof ParallelAction) {
            Array<Action> nestedActions = ((ParallelAction) action).getActions();
            for (int i = 0; i < nestedActions.size; i++) {
                Action a = nestedActions.get(i);
                if (a instanceof CustomTargetAction) continue;

                recursivelyUpdateTarget(a, target);
            }
        }
    }

    @Override
    protected boolean delegate(float delta) {
        return action.act(delta);
    }

}
