package lv.yarr.defence.screens.game.systems.entityactions.actions;

/**
 * Runs the wrapped action count times, restarting it after each completion. A count of -1 repeats
 * forever; a count of 0 completes at once without running it.
 */
public class RepeatAction extends DelegateAction {

    private int repeatCount, executedCount;

    @Override
    protected boolean delegate(float delta) {
        if (executedCount == repeatCount) return true;

        boolean wasAttached = attached;
        if (action.act(delta)) {
            // Removed from the system while the wrapped action acted.
            if (wasAttached && !attached) return true;
            if (repeatCount > 0) executedCount++;
            if (executedCount == repeatCount) return true;
            action.restart();
        }
        return false;
    }

    @Override
    public void restart() {
        super.restart();
        executedCount = 0;
    }

    @Override
    public void reset() {
        super.reset();
        repeatCount = 0;
    }

    /** -1 repeats forever. */
    public void setCount(int count) {
        this.repeatCount = count;
    }
}
