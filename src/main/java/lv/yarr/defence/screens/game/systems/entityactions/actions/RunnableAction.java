package lv.yarr.defence.screens.game.systems.entityactions.actions;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Calls the runnable on its first act and completes. Later act calls don't call it again until
 * restart, so it runs once per pass of an enclosing parallel or repeat.
 */
public class RunnableAction extends Action {

    private Runnable runnable;
    private boolean ran;

    @Override
    public boolean act(float delta) {
        if (!ran) {
            ran = true;
            if (runnable != null) runnable.run();
        }
        return true;
    }

    @Override
    public void restart() {
        super.restart();
        ran = false;
    }

    @Override
    public void reset() {
        super.reset();
        runnable = null;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
