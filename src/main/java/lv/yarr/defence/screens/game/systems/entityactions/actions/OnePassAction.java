/*
 * Forwards ticks to its inner action until that action first reports completion, then keeps
 * returning true without calling it again; restart clears the latch so it can run once more.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

public class OnePassAction extends DelegateAction {

    private boolean complete = false;

    public OnePassAction() {

    }

    public OnePassAction(Action action) {
        this.action = action;
    }

    @Override
    public void restart() {
        super.restart();
        complete = false;
    }

    @Override
    protected boolean delegate(float delta) {
        if (complete) {
            return true;
        }

        complete = action.act(delta);

        return complete;
    }
}
