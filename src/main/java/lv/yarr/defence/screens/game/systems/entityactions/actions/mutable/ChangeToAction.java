/*
 * Tweens a MutableFloat from the value it holds when the action begins to a fixed target, writing
 * the result back into the same object on each update.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.mutable;

import com.soldatix.common.MutableFloat;

import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ChangeToAction extends TemporalAction {
    private MutableFloat value;
    private float target, origin;

    @Override
    protected void begin() {
        super.begin();
        // Fails early with a clear message if setValue was never called, instead of failing later
        // without a message in update.
        if (value == null) throw new NullPointerException("Value wasn't set");
        origin = value.get();
    }

    @Override
    protected void update(float percent) {
        // A linear blend from origin; e.g. origin 10, target 20 and percent 0.25 set the value to
        // 12.5.
        value.set(origin + (target - origin) * percent);
    }

    public void setValue(MutableFloat value) {
        this.value = value;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    @Override
    public void restart() {
        super.restart();
        origin = 0;
    }

    @Override
    public void reset() {
        super.reset();
        value = null;
    }
}
