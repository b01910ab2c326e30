/*
 * Holds back its inner action for a set number of delegate calls, each of which decrements
 * framesLeft and returns false. After that it forwards every call to the inner action, or returns
 * true if none is set.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class PostAction extends DelegateAction {

    private int framesLeft;

    public static PostAction create(int frames, Action action) {
        PostAction postAction = Actions.action(PostAction.class);
        postAction.setAction(action);
        postAction.framesLeft = frames;
        return postAction;
    }

    @Override
    public void reset() {
        super.reset();
        framesLeft = 0;
    }

    @Override
    protected boolean delegate(float delta) {
        // E.g. with frames 2, calls one and two count down to 0, and the third call reaches the
        // inner action.
        if (framesLeft > 0) {
            framesLeft--;
            return false;
        }

        if (action == null) {
            return true;
        }

        return action.act(delta);
    }
}
