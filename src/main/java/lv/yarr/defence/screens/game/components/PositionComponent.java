/*
 * Pooled component holding an entity's x and y and notifying listeners on every write. init sets
 * the coordinates without dispatching, while setX, setY, the set overloads and add each dispatch
 * once after updating, even when the value is unchanged. All of these return this for chaining,
 * and reset clears listeners and moves back to 0, 0.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

/** Represents position of an entity */
public class PositionComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<PositionComponent> mapper = ComponentMapper.getFor(PositionComponent.class);
    /**
     * One vector shared by every PositionComponent, overwritten by each call to get().
     */
    private static final Vector2 tmpVec2 = new Vector2();

    public static PositionComponent get(Entity entity) {
        return mapper.get(entity);
    }

    private float x, y;

    public final Signal<PositionComponent> signal = new Signal<>();

    public PositionComponent() {
    }

    public PositionComponent init(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        x = y = 0f;
    }

    public float getX() {
        return x;
    }

    public PositionComponent setX(float x) {
        this.x = x;
        signal.dispatch(this);
        return this;
    }

    public float getY() {
        return y;
    }

    public PositionComponent setY(float y) {
        this.y = y;
        signal.dispatch(this);
        return this;
    }

    /**
     * Returns the shared static vector, so the result is only valid until the next get() on any
     * instance; keep a copy or call get(Vector2) to hold on to it.
     */
    public Vector2 get() {
        return get(tmpVec2);
    }

    public Vector2 get(Vector2 vector) {
        return vector.set(x, y);
    }

    public PositionComponent set(float x, float y) {
        this.x = x;
        this.y = y;
        signal.dispatch(this);
        return this;
    }

    public PositionComponent set(Vector2 vector) {
        this.x = vector.x;
        this.y = vector.y;
        signal.dispatch(this);
        return this;
    }

    /**
     * Copies the other component's coordinates once without linking the two; later changes to the
     * source are not followed.
     */
    public PositionComponent set(PositionComponent component) {
        this.x = component.x;
        this.y = component.y;
        signal.dispatch(this);
        return this;
    }

    /**
     * Offsets by a delta, e.g. at (2,3) add(1,-1) gives (3,2), with one dispatch.
     */
    public PositionComponent add(float dx, float dy) {
        x += dx;
        y += dy;
        signal.dispatch(this);
        return this;
    }

    public PositionComponent init() {
        return this;
    }
}
