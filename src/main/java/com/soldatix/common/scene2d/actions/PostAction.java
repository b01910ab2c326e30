/*
 * Holds back its delegate for a set number of act calls. With setSkipFrames(2), the first two
 * calls return false and the third acts the delegate, or completes at once if none is set.
 */
package com.soldatix.common.scene2d.actions;

import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

/**
 * Skips the given amount of frames and then acts the delegated action.
 */
public class PostAction extends DelegateAction {

    private int framesLeft;

    public void setSkipFrames(int amount) {
        this.framesLeft = amount;
    }

    @Override
    public void reset() {
        super.reset();
        framesLeft = 0;
    }

    @Override
    protected boolean delegate(float delta) {
        if (framesLeft > 0) {
            framesLeft--;
            return false;
        } else {
            if (action == null) return true;
            return action.act(delta);
        }
    }
}
