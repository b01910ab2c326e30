package lv.yarr.defence.screens.game.systems.entityactions.actions;

/**
 * Waits for the duration, then runs the wrapped action, if any, until it completes. The time left
 * over from the frame that ends the delay is passed on to the wrapped action.
 */
public class DelayAction extends DelegateAction {

    private float duration, time;

    @Override
    protected boolean delegate(float delta) {
        if (time < duration) {
            time += delta;
            if (time < duration) return false;
            delta = time - duration;
        }
        if (action == null) return true;
        return action.act(delta);
    }

    @Override
    public void restart() {
        super.restart();
        time = 0f;
    }

    @Override
    public void reset() {
        super.reset();
        duration = 0f;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
