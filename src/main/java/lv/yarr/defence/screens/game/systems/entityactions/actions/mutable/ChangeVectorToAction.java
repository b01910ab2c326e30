/*
 * Moves a Vector2 owned by the caller from where it is when the action begins to a fixed target
 * point, writing x and y into that same vector on each update. Origin and target are the action's
 * own vectors, filled by copying, so only the value reference is shared.
 */
package lv.yarr.defence.screens.game.systems.entityactions.actions.mutable;

import com.badlogic.gdx.math.Vector2;

import lv.yarr.defence.screens.game.systems.entityactions.actions.TemporalAction;

public class ChangeVectorToAction extends TemporalAction {
    private Vector2 value;
    private final Vector2 target = new Vector2();
    private final Vector2 origin = new Vector2();

    @Override
    protected void begin() {
        super.begin();
        if (value == null) throw new NullPointerException("Value wasn't set");
        // The start is copied into origin so that it stays fixed while value itself is being
        // overwritten.
        origin.set(value);
    }

    @Override
    protected void update(float percent) {
        value.x = origin.x + (target.x - origin.x) * percent;
        // Each axis is blended on its own; e.g. origin (0, 10), target (4, 0) and percent 0.5 give
        // (2, 5).
        value.y = origin.y + (target.y - origin.y) * percent;
    }

    public void setValue(Vector2 value) {
        this.value = value;
    }

    public void setTarget(float targetX, float targetY) {
        target.set(targetX, targetY);
    }

    @Override
    public void restart() {
        super.restart();
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the reference releases the caller's vector; setTarget and begin rewrite target
        // and origin on the next use.
        value = null;
    }
}
