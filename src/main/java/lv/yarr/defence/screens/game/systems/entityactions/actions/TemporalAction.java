package lv.yarr.defence.screens.game.systems.entityactions.actions;

import com.badlogic.gdx.math.Interpolation;

import lv.yarr.defence.screens.game.systems.entityactions.Action;

/**
 * Base for actions that run over a duration. begin is called on the first act, then update is
 * called on every act with the interpolated progress, the last time with exactly 1.
 */
public abstract class TemporalAction extends Action {

    private float duration, time;
    /** Null means linear. */
    private Interpolation interpolation;
    private boolean began, complete;

    @Override
    public boolean act(float delta) {
        if (complete) return true;

        if (!began) {
            begin();
            began = true;
        }
        time += delta;
        // A duration of 0 completes on the first call with percent 1.
        boolean done = complete = time >= duration;
        float percent = done ? 1f : time / duration;
        if (interpolation != null) percent = interpolation.apply(percent);
        update(percent);
        return done;
    }

    /** Called once, on the first act after the action was created or restarted. */
    protected void begin() {
    }

    /**
     * Called on every act with the progress after interpolation. It is usually in 0..1, but some
     * interpolations (elastic, swing) go outside it.
     */
    protected abstract void update(float percent);

    /** Starts the action from the beginning on its next act; begin is called again. */
    @Override
    public void restart() {
        super.restart();
        time = 0f;
        began = false;
        complete = false;
    }

    @Override
    public void reset() {
        // Action.reset calls restart, which clears the progress.
        super.reset();
        duration = 0f;
        interpolation = null;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
    }
}
