/*
 * Counts down frame time and runs an action each time the configured delay has passed, first
 * firing a full delay after construction.
 */
package lv.yarr.common;

public class PeriodicalUpdater {
    private final float delay;
    private final Runnable action;
    private float currentDelay;

    public PeriodicalUpdater(Runnable action, float delay) {
        this.delay = delay;
        this.action = action;
        currentDelay = delay;
    }

    /**
     * Resets to the full delay instead of carrying over the overshoot, so one large dt still fires
     * only once.
     */
    public void update(float dt) {
        currentDelay -= dt;
        if (currentDelay <= 0) {
            action.run();
            currentDelay = delay;
        }
    }
}
