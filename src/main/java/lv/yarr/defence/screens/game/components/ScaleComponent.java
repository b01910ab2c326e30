/*
 * Pooled component holding an entity's X and Y scale, both 1 by default. The init overloads assign
 * silently. setScale(float), setScaleX and setScaleY all funnel into setScale(float, float), which
 * stores both axes and dispatches once, and addScale offsets both axes and then dispatches. reset
 * removes listeners and restores 1, 1.
 */
package lv.yarr.defence.screens.game.components;

import com.badlogic.ashley.core.Component;
import com.badlogic.ashley.core.ComponentMapper;
import com.badlogic.ashley.core.Entity;
import com.badlogic.ashley.signals.Signal;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

public class ScaleComponent implements Component, Pool.Poolable {

    public static final ComponentMapper<ScaleComponent> mapper = ComponentMapper.getFor(ScaleComponent.class);

    public static ScaleComponent get(Entity entity) {
        return mapper.get(entity);
    }

    public final Signal<ScaleComponent> signal = new Signal<>();

    private float scaleX = 1f;
    private float scaleY = 1f;

    public ScaleComponent() {
    }

    /**
     * Uniform scale: both axes get the same value.
     */
    public ScaleComponent init(float scale) {
        this.scaleX = this.scaleY = scale;
        return this;
    }

    public ScaleComponent init(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return this;
    }

    @Override
    public void reset() {
        signal.removeAllListeners();
        scaleX = 1f;
        scaleY = 1f;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Writes into the caller's vector and returns it; unlike PositionComponent.get(), it uses no
     * shared temporary.
     */
    public Vector2 get(Vector2 vector) {
        return vector.set(scaleX, scaleY);
    }

    public void setScale(float scale) {
        setScale(scale, scale);
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        signal.dispatch(this);
    }

    /**
     * Keeps the current Y and goes through setScale, so a single dispatch fires with both axes
     * consistent.
     */
    public void setScaleX(float scaleX) {
        setScale(scaleX, this.scaleY);
    }

    public void setScaleY(float scaleY) {
        setScale(this.scaleX, scaleY);
    }

    /**
     * Additive, not multiplicative: from (2, 2), addScale(0.5, 0) gives (2.5, 2), whereas
     * multiplying by 1.5 would give (3, 2).
     */
    public void addScale(float dx, float dy) {
        this.scaleX += dx;
        this.scaleY += dy;
        signal.dispatch(this);
    }

    public ScaleComponent init() {
        return this;
    }
}
